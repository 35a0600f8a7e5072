/*
 * Robolectric tests cover the online remote market through a Parse backend that MarketFixture sets
 * up. They follow a remote from the dashboard's market list to its details, download it through
 * ParseRemoteDownloadService and use it in the viewer, check that a download keeps more than 100
 * messages, check progress tracking by remote name, check sharing through a picked app, and check
 * the list adapter's previews on reused rows. The first call to openDetailsFromTheLauncher uploads
 * one remote, whose name the class keeps in a static field and reuses in later calls; that method
 * also sets market and shown, which share and the tests read afterwards.
 */
package com.calvetix.ui.customremote.fragment;

import static com.calvetix.testutil.MarketFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.ResultReceiver;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvetix.business.impl.CustomRemoteManager;
import com.calvetix.common.bean2.CustomRemote2;
import com.calvetix.common.bean2.CustomRemoteButtonEvent;
import com.calvetix.common.bean2.CustomRemoteNormalButton2;
import com.calvetix.common.util.ParseRemoteDownloadService;
import com.calvetix.common.util.ParseRemoteDownloadServiceCopy;
import com.calvetix.testutil.FakePc;
import com.calvetix.testutil.MarketFixture;
import com.calvetix.ui.activity.MainDashboardActivity;
import com.calvetix.ui.customremote.activity.CustomRemoteViewerActivity2;
import com.calvetix.ui.customremote.activity.CustomRemotesNewActivity2;
import com.calvetix.ui.customremote.adapter.PaintingsAdapter;
import com.cytario.R;
import com.flipboard.bottomsheet.BottomSheetLayout;
import com.flipboard.bottomsheet.commons.IntentPickerSheetView;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.IntentServiceController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class CustomRemotesMarketFragmentTest {

    /** A remote another user uploaded, once for this class (the server keeps it). */
    private static String uploaded;

    /**
     * The market activity in which the uploaded remote's details were opened.
     */
    private CustomRemotesNewActivity2 market;
    /**
     * The Parse row whose details are shown; its object id forms the expected share link.
     */
    private ParseObject shown;

    @Test
    public void downloadedRemoteIsAmongTheLocalRemotesWithItsButtonsAndWorksOnThePc() throws Exception {
        MarketFixture.freshLocalBroadcasts();
        openDetailsFromTheLauncher();
        TextView title = market.findViewById(R.id.details_title);
        // The title shows the name followed by a download count, which is 0 for a fresh upload.
        assertEquals(uploaded + " (0 downloads)", title.getText().toString());
        Button download = market.findViewById(R.id.btnDownload);
        assertEquals("Download", download.getText().toString());

        download.performClick();
        // The button is disabled while the download runs.
        assertFalse(download.isEnabled());
        // run the started IntentService as Android does; its progress broadcasts reach the details
        MarketFixture.grantNetworkState();
        IntentServiceController<ParseRemoteDownloadService> service = Robolectric.buildIntentService(
                ParseRemoteDownloadService.class, shadowOf(market.getApplication()).getNextStartedService());
        // The service is built from the intent that the click started and receives one start
        // command with flags 0 and start id 1.
        service.create().startCommand(0, 1);
        // When the download ends, the button's text changes to "Open".
        waitFor("the download", () -> "Open".contentEquals(download.getText()));
        service.destroy();

        ListView local = market.findViewById(android.R.id.list);
        boolean listed = false;
        for (int i = 0; i < local.getCount(); i++) {
            listed |= uploaded.equals(local.getItemAtPosition(i).toString());
        }
        assertTrue(listed);
        CustomRemote2 remote = CustomRemoteManager.getCustomRemote(uploaded);
        // The uploaded remote was described as "two buttons", and both were stored.
        assertEquals(2, remote.getCustomButtons().size());

        // With its text now "Open", the same button starts the viewer with the remote's name as an
        // extra.
        download.performClick();
        Intent open = shadowOf(market).getNextStartedActivity();
        assertEquals(uploaded, open.getStringExtra("customRemoteName"));
        FakePc pc = new FakePc().connectApp();
        try {
            String viewerClass = market.getPackageManager().resolveActivity(open, 0).activityInfo.name;
            CustomRemoteViewerActivity2 viewer = (CustomRemoteViewerActivity2) Robolectric.buildActivity(
                    Class.forName(viewerClass).asSubclass(CustomRemoteViewerActivity2.class), open).setup().get();
            waitFor("the remote in the viewer", () -> uploaded.contentEquals(viewer.getTitle()));
            View view = viewer.findViewById(R.id.customRemoteDesign);
            for (CustomRemoteNormalButton2 button : viewer.getController().getRemote().getCustomButtonsList()) {
                // Only the button titled "A" is pressed; the PC receives it as a lower-case "a".
                if ("A".equals(button.getTitle())) {
                    touch(view, MotionEvent.ACTION_DOWN, button);
                    touch(view, MotionEvent.ACTION_UP, button);
                }
            }
            assertEquals("KeyboardStringBean letter=a state=1", pc.next());
            assertEquals("KeyboardStringBean letter=a state=2", pc.next());
        } finally {
            pc.close();
        }
    }

    @Test
    public void downloadKeepsEachEventWithAllItsMessagesBeyondTheServersDefaultOf100() throws Exception {
        // 51 buttons, each with one click event that types two keys: 102 messages
        String name = MarketFixture.unique("Macro remote");
        ParseObject online = new ParseObject("Remote");
        online.put("name", name);
        List<ParseObject> messages = new ArrayList<>();
        for (int i = 0; i < 51; i++) {
            ParseObject button = new ParseObject("NormalButton");
            button.put("remote", online);
            button.put("type", "normalButton");
            button.put("title", "Keys " + i);
            // All four geometry values are set to 0.1.
            for (String key : new String[]{"x", "y", "width", "height"}) {
                button.put(key, 0.1);
            }
            ParseObject event = new ParseObject("ButtonEvent");
            event.put("button", button);
            event.put("name", "onClick");
            for (String key : new String[]{"a", "b"}) {
                ParseObject message = new ParseObject("ButtonMessage");
                message.put("event", event);
                message.put("actionType", "keyboard");
                message.put("actionMessage", key);
                messages.add(message);
            }
        }
        // Only the messages are passed to saveAll; the events, buttons and remote they point to
        // are new objects that are sent along with them.
        ParseObject.saveAll(messages);
        MarketFixture.grantNetworkState();

        // The progress callback is ignored; the test checks only what the download stored.
        CustomRemoteManager.downloadRemote3(online, (done, total) -> { });

        int events = 0;
        int stored = 0;
        for (CustomRemoteNormalButton2 button : CustomRemoteManager.getCustomRemote(name).getCustomButtons()) {
            for (CustomRemoteButtonEvent event : button.getEvents()) {
                events++;
                stored += event.getEventMessages().size();
            }
        }
        // 51 events with 102 messages are both more than the 100 results that the test name gives
        // as the server's default.
        assertEquals(51, events);
        assertEquals(102, stored);
    }

    @Test
    public void progressTrackerOfTheActiveDownloadKeepsItsUpdatesWhenAnotherRemoteIsAsked() throws Exception {
        AtomicInteger active = new AtomicInteger();
        AtomicInteger other = new AtomicInteger();
        // The first intent marks "TV" as the download in progress; the two track requests then ask
        // for progress on "TV" and on "Radio".
        track(new Intent().putExtra("mode", "download").putExtra("remoteName", "TV"));
        track(new Intent().putExtra("mode", "track").putExtra("remoteName", "TV").putExtra("receiver", receiver(active)));
        track(new Intent().putExtra("mode", "track").putExtra("remoteName", "Radio").putExtra("receiver", receiver(other)));
        // The counters start at 0, so -1 must come from the service's reply to the request for a
        // remote that is not downloading.
        assertEquals(-1, other.get());
        waitFor("the active download's progress", () -> active.get() > 0);
    }

    private static void track(Intent intent) {
        // handleIntent runs the service's work on the test thread, so the replies arrive before
        // track returns.
        Robolectric.buildIntentService(ParseRemoteDownloadServiceCopy.class, intent).create().handleIntent();
    }

    private static ResultReceiver receiver(AtomicInteger progress) {
        // With a null handler, onReceiveResult runs on the thread that sends the result.
        return new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                progress.set(resultData.getInt("progress"));
            }
        };
    }

    @Test
    public void shareSendsTheRemotesLinkThroughThePickedApp() throws Exception {
        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.ComposeActivity");
        ComponentName facebook = new ComponentName("com.facebook.katana",
                "com.facebook.composer.shareintent.ImplicitShareIntentHandlerAlphabeticalAlias");
        PackageManager packageManager = MarketFixture.application().getPackageManager();
        // Both fake apps accept ACTION_SEND with text/plain, so the share sheet lists them.
        for (ComponentName app : new ComponentName[]{mail, facebook}) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataType("text/plain");
            shadowOf(packageManager).addActivityIfNotPresent(app);
            shadowOf(packageManager).addIntentFilterForActivity(app, filter);
        }
        openDetailsFromTheLauncher();
        String link = "http://link.market-host.example/remotes/" + shown.getObjectId();

        // offline, Branch answers with an error and the remote's own link is shared
        Intent sent = share(mail);
        assertEquals(mail, sent.getComponent());
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // The text must start with the remote's name, a newline, the link and a newline; it is
        // also the message shown if the assertion fails.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT), sent.getStringExtra(Intent.EXTRA_TEXT).startsWith(uploaded + "\n" + link + "\n"));

        sent = share(facebook);
        // For facebook the sent intent names no component, and its text ends with a page line
        // followed by the link.
        assertNull(sent.getComponent());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT), sent.getStringExtra(Intent.EXTRA_TEXT).endsWith("Sample.App.Page\n" + link));
    }

    @Test
    public void aRowReusedBeforeItsPreviewIsShownDoesNotShowThatPreview() throws Exception {
        MarketFixture.signUp();
        String first = MarketFixture.unique("Preview remote");
        String second = MarketFixture.unique("Preview remote");
        MarketFixture.uploadRemote(first, "one", "windows");
        MarketFixture.uploadRemote(second, "two", "windows");
        List<ParseObject> remotes = ParseQuery.getQuery("Remote").whereContainedIn("name", Arrays.asList(first, second)).find();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PaintingsAdapter adapter = new PaintingsAdapter(activity, remotes, null);
        ViewGroup screen = activity.findViewById(android.R.id.content);
        // The row for position 0 is added to the screen, as a list would show it.
        View row = adapter.getView(0, null, screen);
        screen.addView(row);
        // the first preview is in; it is decoded half a second later
        ((ParseFile) remotes.get(0).get("previewImageFile")).getData();
        // Fetching the first preview's data starts the timer, and 400 ms pass before the row is
        // reused.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // meanwhile the list scrolls and the row shows the second remote
        adapter.getView(1, row, screen);
        // The extra 100 ms reach the half-second mark after the row was rebound to the second
        // remote.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertNull(((BitmapDrawable) ((ImageView) row.findViewById(R.id.list_item_image)).getDrawable()).getBitmap());
    }

    /** Picks the app in the share sheet and returns the intent started when the link is ready. */
    private Intent share(ComponentName app) throws Exception {
        // The share sheet appears as the bottom sheet's last child, and its list is found by
        // searching that view.
        market.findViewById(R.id.btnShare).performClick();
        BottomSheetLayout sheet = market.findViewById(R.id.crBottomSheet);
        ListView apps = findList(sheet.getChildAt(sheet.getChildCount() - 1));
        for (int i = 0; i < apps.getCount(); i++) {
            // Sheet items are IntentPickerSheetView.ActivityInfo values matched on their component
            // name.
            if (app.equals(((IntentPickerSheetView.ActivityInfo) apps.getItemAtPosition(i)).componentName)) {
                apps.performItemClick(null, i, i);
            }
        }
        Intent[] started = new Intent[1];
        // The lambda cannot assign a local variable, so it stores the started intent in a
        // one-element array.
        waitFor("the share", () -> (started[0] = shadowOf(market).getNextStartedActivity()) != null);
        return started[0];
    }

    private void openDetailsFromTheLauncher() throws Exception {
        MainDashboardActivity dashboard = Robolectric.buildActivity(MainDashboardActivity.class).setup().get();
        // Only the first call signs up, uploads the remote and logs out again.
        if (uploaded == null) {
            MarketFixture.signUp();
            uploaded = MarketFixture.unique("Market remote");
            MarketFixture.uploadRemote(uploaded, "two buttons", "windows,linux");
            ParseUser.logOut();
        }
        // Cached query results are cleared so the market list is fetched again and includes the
        // new upload.
        ParseQuery.clearAllCachedResults();
        ListView entries = (ListView) ((ViewGroup) dashboard.findViewById(android.R.id.content)).getChildAt(0);
        // Position 4 of the dashboard list starts the market activity.
        entries.performItemClick(null, 4, 4);
        market = Robolectric.buildActivity(CustomRemotesNewActivity2.class,
                shadowOf(dashboard).getNextStartedActivity()).setup().get();
        ListView list = market.findViewById(R.id.list_view);
        int[] row = {-1};
        // Waits until the adapter lists the uploaded name; if the name appears more than once, the
        // last match is kept.
        waitFor("the market list", () -> {
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                if (uploaded.equals(((ParseObject) list.getAdapter().getItem(i)).getString("name"))) {
                    row[0] = i;
                }
            }
            return row[0] >= 0;
        });
        shown = (ParseObject) list.getAdapter().getItem(row[0]);
        // A fresh view is built for that row, and a click on its image opens the remote's details
        // in the market activity.
        list.getAdapter().getView(row[0], null, list).findViewById(R.id.list_item_image).performClick();
    }

    /**
     * Depth-first search that returns the first ListView found, or null if there is none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = findList(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void touch(View view, int action, CustomRemoteNormalButton2 button) {
        long now = SystemClock.uptimeMillis();
        // Touches 5 pixels inside the button's top-left corner.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, button.getRuntimeX() + 5, button.getRuntimeY() + 5, 0));
    }
}
