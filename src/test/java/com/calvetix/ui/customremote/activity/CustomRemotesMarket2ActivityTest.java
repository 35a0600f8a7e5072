package com.calvetix.ui.customremote.activity;

import static com.calvetix.testutil.MarketFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.calvetix.testutil.MarketFixture;
import com.cytario.R;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CustomRemotesMarket2ActivityTest {

    static long T0;
    @Test
    public void explore() throws Exception {
        T0 = System.currentTimeMillis();
        System.out.println("start");
        MarketFixture.signUp();
        System.out.println((System.currentTimeMillis() - T0) + " signed up");
        String name = MarketFixture.unique("Gallery remote");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomRemotesMarket2Activity.class);
        CustomRemotesMarket2Activity gallery0 = Robolectric.buildActivity(CustomRemotesMarket2Activity.class, intent).get();
        MarketFixture.uploadRemote(name, "a gallery remote", gallery0);
        ParseQuery.clearAllCachedResults();
        System.out.println((System.currentTimeMillis() - T0) + " uploaded");
        org.robolectric.android.controller.ActivityController<CustomRemotesMarket2Activity> c = Robolectric.buildActivity(CustomRemotesMarket2Activity.class, intent);
        System.out.println((System.currentTimeMillis() - T0) + " built");
        c.create();
        System.out.println((System.currentTimeMillis() - T0) + " created");
        c.start().postCreate(null).resume();
        System.out.println((System.currentTimeMillis() - T0) + " resumed");
        c.visible();
        System.out.println((System.currentTimeMillis() - T0) + " visible");
        CustomRemotesMarket2Activity gallery = c.get();
        ListView list = gallery.getListView();
        System.out.println((System.currentTimeMillis() - T0) + " gallery started");
        waitFor("gallery", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        int row = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((ParseObject) list.getAdapter().getItem(i)).getString("name"))) {
                row = i;
            }
        }
        System.out.println((System.currentTimeMillis() - T0) + " row " + row + " of " + list.getAdapter().getCount());
        list.getAdapter().getView(row, null, list).performClick();
        Intent details = shadowOf(gallery).getNextStartedActivity();
        System.out.println((System.currentTimeMillis() - T0) + " details " + details + " " + details.getExtras());
        DownloadedRemoteDetails2Activity detailsActivity = Robolectric.buildActivity(DownloadedRemoteDetails2Activity.class, details).setup().get();
        waitFor("details", () -> detailsActivity.findViewById(R.id.txtDisc) != null);
        System.out.println((System.currentTimeMillis() - T0) + " title " + detailsActivity.getTitle() + " desc " + ((TextView) detailsActivity.findViewById(R.id.txtDisc)).getText()
                + " target " + ((TextView) detailsActivity.findViewById(R.id.txtTargetValue)).getText()
                + " button " + ((TextView) detailsActivity.findViewById(R.id.btnDownload)).getText());

        ((androidx.viewpager.widget.ViewPager) detailsActivity.findViewById(R.id.crPager)).setCurrentItem(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        for (int attempt = 1; attempt <= 2; attempt++) {
            shadowOf(detailsActivity).clickMenuItem(R.id.remoteRate);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            waitFor("rating form", () -> dialog.findViewById(R.id.layRate).getVisibility() == android.view.View.VISIBLE);
            System.out.println((System.currentTimeMillis() - T0) + " loaded rating " + ((RatingBar) dialog.findViewById(R.id.rat)).getRating());
            ((RatingBar) dialog.findViewById(R.id.rat)).setRating(attempt + 2);
            String comment = "comment " + attempt;
            ((EditText) dialog.findViewById(R.id.edtComment)).setText(comment);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor("rated", () -> !dialog.isShowing());
            System.out.println((System.currentTimeMillis() - T0) + " rated");
            ListView ratings = detailsActivity.findViewById(android.R.id.list);
            waitFor("ratings", () -> ratings.getAdapter() != null && ratings.getAdapter().getCount() > 0
                    && ((ParseObject) ratings.getAdapter().getItem(0)).getString("comment").equals(comment));
            System.out.println((System.currentTimeMillis() - T0) + " ratings " + ratings.getAdapter().getCount() + " " + ((RatingBar) ratings.getAdapter().getView(0, null, ratings).findViewById(R.id.rat)).getRating() + " avg " + ((RatingBar) detailsActivity.findViewById(R.id.rating)).getRating());
        }
    }
}
