/*
 * Checks the rating flow of a market remote's details screen against the Parse backend. It covers
 * the form's own input checks, saving a rating, and a second rating by the same user replacing the
 * first instead of adding one. It also covers leaving the screen while its ratings reload, and
 * rating rows that show only their own author's name, including an author whose account is gone.
 * uploadRemoteToRate and openDetails prepare a remote and its screen, while saveRating and signUp
 * write data directly. openRatingForm, rate and assertRating drive the form through the details
 * field that the first test sets.
 */
package com.calvetix.ui.customremote.dialog;

import static com.calvetix.testutil.MarketFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.calvetix.testutil.MarketFixture;
import com.calvetix.ui.customremote.activity.DownloadedRemoteDetails2Activity;
import com.calvetix.ui.customremote.adapter.RatingAdapter;
import com.cytario.R;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RatingDialogFragmentTest {

    /**
     * Set only by the first test; openRatingForm and assertRating read it, so they work only after
     * it is assigned.
     */
    private DownloadedRemoteDetails2Activity details;

    @Test
    public void ratingIsSavedAndListedAndTheSameUsersSecondRatingReplacesIt() throws Exception {
        String name = MarketFixture.unique("Rated remote");
        ParseObject remote = uploadRemoteToRate(name);
        details = openDetails(name, remote).get();
        waitFor("the pages", () -> details.findViewById(R.id.txtDisc) != null);
        ((ViewPager) details.findViewById(R.id.crPager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        ListView ratings = details.findViewById(android.R.id.list);

        AlertDialog first = openRatingForm();
        RatingBar stars = first.findViewById(R.id.rat);
        EditText comment = first.findViewById(R.id.edtComment);
        // the form stays open under its own checks' messages
        rate(first);
        // Each check shows its own message dialog; stars are checked before the comment, so the
        // missing rating is reported first.
        assertEquals("Please give a rate", message(ShadowDialog.getLatestDialog()));
        stars.setRating(3);
        rate(first);
        assertEquals("Please leave a comment", message(ShadowDialog.getLatestDialog()));
        assertTrue(first.isShowing());
        comment.setText("Works well");
        rate(first);
        // The form closes and the list refreshes to its single row only after the save succeeds.
        waitFor("the rating", () -> !first.isShowing() && ratings.getCount() == 1);
        assertRating(ratings, 3, "Works well");

        AlertDialog second = openRatingForm();
        // The second form opens prefilled with the user's existing rating: 3 stars and the same
        // comment.
        assertEquals(3, ((RatingBar) second.findViewById(R.id.rat)).getRating(), 0);
        assertEquals("Works well", ((EditText) second.findViewById(R.id.edtComment)).getText().toString());
        ((RatingBar) second.findViewById(R.id.rat)).setRating(5);
        ((EditText) second.findViewById(R.id.edtComment)).setText("Even better");
        rate(second);
        waitFor("the new rating", () -> !second.isShowing() && "Even better".equals(
                ((ParseObject) ratings.getItemAtPosition(0)).getString("comment")));
        assertEquals(1, ratings.getCount());
        assertRating(ratings, 5, "Even better");
        // The server still holds one rating for the remote, so the update replaced the first
        // rating rather than adding another.
        assertEquals(1, ParseQuery.getQuery("RemoteRating").whereEqualTo("remote", remote).count());
    }

    @Test
    public void leavingTheDetailsWhileTheirRatingsReloadIsNoCrash() throws Exception {
        String name = MarketFixture.unique("Rated remote");
        ParseObject remote = uploadRemoteToRate(name);
        // with no ratings yet, then with one
        for (int rated = 0; rated < 2; rated++) {
            ActivityController<DownloadedRemoteDetails2Activity> screen = openDetails(name, remote);
            // The ratings list view existing shows that the ratings page has been created.
            waitFor("the ratings page", () -> screen.get().findViewById(android.R.id.list) != null);
            // the page reloads its ratings, as after a rating, and the user leaves at once
            for (Fragment page : screen.get().getSupportFragmentManager().getFragments()) {
                // Only fragments that listen for the rating form's end are told it finished, which
                // starts their reload.
                if (page instanceof RatingDialogFragment.RatingDialogListener) {
                    ((RatingDialogFragment.RatingDialogListener) page).onDialogFinished();
                }
            }
            // The screen is torn down right after the reload starts, before its answer arrives.
            screen.pause().stop().destroy();
            // the page's query is answered before this same one
            ParseQuery.getQuery("RemoteRating").whereEqualTo("remote", remote).find();
            // Idling delivers the reload's answer to the destroyed page; the pass succeeds if
            // nothing throws.
            shadowOf(Looper.getMainLooper()).idle();
            saveRating(remote);
        }
    }

    @Test
    public void aRatingRowShowsOnlyItsOwnRatingsAuthor() throws Exception {
        String name = MarketFixture.unique("Rated remote");
        ParseObject remote = uploadRemoteToRate(name);
        // Three ratings by three users: the fixture's user, Bob, and one whose account is deleted
        // next.
        saveRating(remote);
        signUp("Bob Example");
        saveRating(remote);
        // a rater who has since deleted the account
        signUp("Gone Example");
        saveRating(remote);
        ParseUser.getCurrentUser().delete();
        ParseUser.logOut();
        // Ascending creation order makes positions 0, 1 and 2 match the save order above.
        List<ParseObject> rated = ParseQuery.getQuery("RemoteRating").whereEqualTo("remote", remote)
                .orderByAscending("createdAt").find();
        RatingAdapter adapter = new RatingAdapter(rated, MarketFixture.application());
        ListView list = new ListView(MarketFixture.application());

        // the list reuses a row after its author's name has come in, before it is shown
        View row = adapter.getView(0, null, list);
        // The first author's name is loaded after row was bound to position 0; row is then rebound
        // to position 1.
        rated.get(0).getParseUser("author").fetch();
        adapter.getView(1, row, list);
        // Idling runs any work the earlier binding posted, so a name meant for position 0 would
        // land in the row now.
        shadowOf(Looper.getMainLooper()).idle();
        TextView author = row.findViewById(R.id.txtCommentAuthor);
        // The reused row must not show the first author's name while Bob's is still loading.
        assertEquals("", author.getText().toString());
        waitFor("the second author's name", () -> "Bob Example".contentEquals(author.getText()));

        adapter.getView(2, row, list);
        // The deleted account can no longer be fetched; the method reference captures that author
        // object before assertThrows calls it.
        assertThrows(ParseException.class, rated.get(2).getParseUser("author")::fetch);
        shadowOf(Looper.getMainLooper()).idle();
        // With no author to show, the name view is hidden.
        assertEquals(View.GONE, author.getVisibility());
    }

    /** Signs up and uploads a remote under the name; returns it as the market has it. */
    private static ParseObject uploadRemoteToRate(String name) throws Exception {
        // The remote is uploaded by a freshly signed-up user, who stays logged in for the caller.
        MarketFixture.signUp();
        MarketFixture.uploadRemote(name, "to rate", "windows");
        return ParseQuery.getQuery("Remote").whereEqualTo("name", name).getFirst();
    }

    /** The details screen as the gallery's row opens it. */
    private static ActivityController<DownloadedRemoteDetails2Activity> openDetails(String name, ParseObject remote) {
        // Returns the controller after setup so that callers can read the screen or drive its
        // lifecycle.
        return Robolectric.buildActivity(DownloadedRemoteDetails2Activity.class,
                new Intent(MarketFixture.application(), DownloadedRemoteDetails2Activity.class)
                        .putExtra("name", name).putExtra("description", "to rate")
                        .putExtra("objectId", remote.getObjectId())).setup();
    }

    /**
     * Leaves the new user logged in under a unique username; the fullName field is what rating
     * rows show as the author.
     */
    private static void signUp(String fullName) throws ParseException {
        ParseUser user = new ParseUser();
        user.setUsername(MarketFixture.unique("rater").replace(' ', '-'));
        user.setPassword("secret");
        user.put("fullName", fullName);
        user.signUp();
    }

    /** Rates the remote as the current user, as the rating form does. */
    private static void saveRating(ParseObject remote) throws ParseException {
        // Always 4 stars with the comment Good; callers depend only on who the author is.
        ParseObject rating = new ParseObject("RemoteRating");
        rating.put("rating", 4);
        rating.put("comment", "Good");
        rating.put("remote", remote);
        rating.put("author", ParseUser.getCurrentUser());
        rating.save();
    }

    private AlertDialog openRatingForm() throws Exception {
        // The rating menu item opens the form; the idle lets it show, and the wait covers the
        // rating part turning visible once loaded.
        shadowOf(details).clickMenuItem(R.id.remoteRate);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog form = (AlertDialog) ShadowDialog.getLatestDialog();
        waitFor("the rating form", () -> form.findViewById(R.id.layRate).getVisibility() == View.VISIBLE);
        return form;
    }

    private static void rate(AlertDialog form) {
        // Presses the form's positive button; the idle then runs what the click posts, such as a
        // check's message or the save.
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertRating(ListView ratings, float stars, String comment) throws Exception {
        // Row 0 is built fresh from the adapter, so its content comes from the data and not from a
        // row already on screen.
        View row = ratings.getAdapter().getView(0, null, ratings);
        assertEquals(stars, ((RatingBar) row.findViewById(R.id.rat)).getRating(), 0);
        assertEquals(comment, ((TextView) row.findViewById(R.id.txtComment)).getText().toString());
        TextView author = row.findViewById(R.id.txtCommentAuthor);
        waitFor("the author's name", () -> MarketFixture.FULL_NAME.contentEquals(author.getText()));
        // the average goes to the overview
        assertEquals(stars, ((RatingBar) details.findViewById(R.id.rating)).getRating(), 0);
    }

    private static String message(android.app.Dialog dialog) {
        // Throws ClassCastException if the given dialog is not an AlertDialog.
        return shadowOf((AlertDialog) dialog).getMessage().toString();
    }
}
