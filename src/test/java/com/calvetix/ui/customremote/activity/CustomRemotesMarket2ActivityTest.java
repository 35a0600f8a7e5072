/*
 * Walks the remote gallery as a logged-out visitor against the Parse backend. Two remotes are
 * uploaded with different targets, and each of the gallery's filter menu items is checked to show
 * only the matching one. A row is then opened to check the details screen and the download service
 * it starts. List contents load asynchronously, so each check polls through waitFor, and row maps
 * a remote's name to its adapter position.
 */
package com.calvetix.ui.customremote.activity;

import static com.calvetix.testutil.MarketFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calvetix.common.util.ParseRemoteDownloadService;
import com.calvetix.testutil.MarketFixture;
import com.cytario.R;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomRemotesMarket2ActivityTest {

    @Test
    public void galleryListsUploadedRemotesByFilterAndOpensTheirDetails() throws Exception {
        MarketFixture.signUp();
        String windows = MarketFixture.unique("Gallery remote");
        String android = MarketFixture.unique("Gallery phone remote");
        MarketFixture.uploadRemote(windows, "a gallery remote", "windows,linux");
        MarketFixture.uploadRemote(android, "for phones", "android");
        // Clearing Parse's query cache keeps the gallery from answering with results cached before
        // the uploads.
        ParseQuery.clearAllCachedResults();
        // a visitor, not logged in, browses the gallery
        ParseUser.logOut();

        // the gallery has no entry in the app's screens; an explicit intent opens it
        CustomRemotesMarket2Activity gallery = Robolectric.buildActivity(CustomRemotesMarket2Activity.class,
                new Intent(MarketFixture.application(), CustomRemotesMarket2Activity.class)).setup().get();
        ListView list = gallery.getListView();
        // row returns -1 while the adapter is still null, so the wait holds until the data
        // arrives.
        waitFor("both remotes", () -> row(list, windows) >= 0 && row(list, android) >= 0);

        shadowOf(gallery).clickMenuItem(R.id.marketFilterAndroid);
        // The android filter keeps the remote targeted at android and drops the windows,linux one;
        // the computer filter does the reverse.
        waitFor("the android filter", () -> row(list, windows) < 0 && row(list, android) >= 0);
        shadowOf(gallery).clickMenuItem(R.id.marketFilterComputer);
        waitFor("the computer filter", () -> row(list, windows) >= 0 && row(list, android) < 0);

        // getView with no recycled view builds a fresh row for the windows remote; a new upload
        // shows 0 downloads.
        View rowView = list.getAdapter().getView(row(list, windows), null, list);
        assertEquals("0 downloads", ((TextView) rowView.findViewById(R.id.txtDownloads)).getText().toString());
        rowView.performClick();
        // The row's click starts the details activity; building it from the captured intent
        // replays that launch.
        DownloadedRemoteDetails2Activity details = Robolectric.buildActivity(DownloadedRemoteDetails2Activity.class,
                shadowOf(gallery).getNextStartedActivity()).setup().get();
        assertEquals(windows, details.getTitle().toString());
        waitFor("the overview", () -> details.findViewById(R.id.txtDisc) != null);
        assertEquals("a gallery remote", ((TextView) details.findViewById(R.id.txtDisc)).getText().toString());
        assertEquals("windows,linux", ((TextView) details.findViewById(R.id.txtTargetValue)).getText().toString());
        TextView authorName = details.findViewById(R.id.txtAuthorValue);
        // The author's name arrives after the rest of the overview, so it is polled separately.
        waitFor("the author's name", () -> MarketFixture.FULL_NAME.contentEquals(authorName.getText()));
        TextView download = details.findViewById(R.id.btnDownload);
        assertEquals("Download", download.getText().toString());

        download.performClick();
        Intent service = shadowOf(details.getApplication()).getNextStartedService();
        assertEquals(ParseRemoteDownloadService.class.getName(), service.getComponent().getClassName());
        // The service must get the objectId of the very item that the list shows under that name.
        assertEquals(((ParseObject) list.getAdapter().getItem(row(list, windows))).getObjectId(), service.getStringExtra("remoteId"));
    }

    /**
     * Scans the adapter from the top and returns the first position whose name field equals name,
     * or -1 when there is no adapter yet or no row matches.
     */
    private static int row(ListView list, String name) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (name.equals(((ParseObject) list.getAdapter().getItem(i)).getString("name"))) {
                return i;
            }
        }
        return -1;
    }
}
