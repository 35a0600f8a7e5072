/*
 * Shared static helpers for the app's screens: they share a deep link for a remote, prompt for a
 * connection or a login, start an email, and decide whether a banner ad may load. Sharing runs in
 * steps. createBranchUniversalObject builds the link object, showShareDialog opens an app picker,
 * and the app picked sets the channel label, whether a Branch short link is made first, and how
 * the text is sent. The ad-free window is kept as an end time in milliseconds under the preference
 * key tempAdsRemovedEndDate. extendAdsRemovedRemainingHours writes it, and
 * getAdsRemovedRemainingHours, adsRemoved and loadAd read it. Every method needs a live Activity
 * for its dialogs, preferences or intents.
 */
package com.calvetix.ui.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.calvetix.common.Global;
import com.calvetix.common.util.AIOPreferencesManager;
import com.calvetix.common.util.HelperUtil;
import com.calvetix.common.util.LogUtil;
import com.calvetix.ui.NavigationManager;
import com.calvetix.ui.user.activity.LoginActivity;
import com.cytario.R;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.flipboard.bottomsheet.BottomSheetLayout;
import com.flipboard.bottomsheet.commons.IntentPickerSheetView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.parse.ParseUser;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.LinkProperties;

import java.util.Date;

public class UiUtil {
    /**
     * Builds the Branch content object for one remote. The id goes both into the canonical
     * identifier (remotes/42 for id 42) and into the remoteId metadata entry, and the subject
     * becomes the title. The content is marked for public indexing. The object only yields a link
     * when showShareDialog asks it for a short URL.
     */
    public static BranchUniversalObject createBranchUniversalObject(String subject, String universalRemoteId) {
        return new BranchUniversalObject()
                .setCanonicalIdentifier("remotes/" + universalRemoteId)
                .setTitle(subject)
                .setContentDescription("Aio Remote Android App")
                .setContentImageUrl("https://lh6.ggpht.com/Tfqba3nfqghqVfUJnLIvNbnLq6LCChmXoSiqeesuw3zV3F8WDukrY9serMexlaxkt7I=w300")
                .addContentMetadata("remoteId", universalRemoteId)
                .setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC);
    }

    /**
     * Opens a bottom-sheet picker listing the apps that accept a plain-text ACTION_SEND, then
     * shares through the one picked. The same shareIntent object is reused throughout: it starts
     * with the subject and url, and shareFeed later overwrites its text for the chosen app. When
     * branchUniversalObject is null the raw url is shared; otherwise a short link tagged with the
     * picked channel is generated first.
     */
    public static void showShareDialog(Activity activity, String subject, String url, String title, String description, BranchUniversalObject
            branchUniversalObject, BottomSheetLayout bottomsheet) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT,
                subject + " - Created by Aio Remote Android App");
        // This text is only a placeholder for the picker; shareFeed replaces it before the intent
        // is started.
        shareIntent.putExtra(Intent.EXTRA_TEXT, subject + " " + url);
        shareIntent.setType("text/plain");
        bottomsheet.showWithSheetView(new IntentPickerSheetView(activity, shareIntent, "Share With",
                                                                new IntentPickerSheetView.OnIntentPickedListener() {
                                                                    @Override
                                                                    public void onIntentPicked(
                                                                            IntentPickerSheetView.ActivityInfo activityInfo) {
                                                                        // The sheet is closed first so it does not sit under
                                                                        // the wait dialog or the target app.
                                                                        bottomsheet.dismissSheet();

                                                                        // getShortClassName drops the package prefix when
                                                                        // the class lives in its own package, leaving a name
                                                                        // that starts with a dot. That is why some checks
                                                                        // below test a dotted suffix and others a full class
                                                                        // name. When no branch matches, the channel label
                                                                        // stays this raw class name.
                                                                        String network = activityInfo.componentName
                                                                                .getShortClassName();
                                                                        // The first match wins. Both the Facebook app and
                                                                        // the Messenger handler map to facebook, so
                                                                        // shareFeed adds the same sign-off for either.
                                                                        if (network.contains("facebook")) {
                                                                            network = "facebook";
                                                                        } else if (network.contains(".composer.ComposerActivity")
                                                                                || network.contains(".DMActivity")) {
                                                                            network = "twitter";
                                                                        } else
                                                                            if (network.contains(".activity.create.PinItActivity")) {
                                                                                network = "pinterest";
                                                                            } else if (network.contains(".drive.clipboard.SendTextToClipboardActivity")) {
                                                                                network = "clipboard";
                                                                            } else if (network.contains(".ComposeActivityGmail")) {
                                                                                network = "Gmail";
                                                                            } else if (network.contains(
                                                                                    "com.google.android.apps.hangouts.phone.ShareIntentActivity")) {
                                                                                network = "hangouts";
                                                                            } else if (network.contains(
                                                                                    "com.google.android.libraries.social.gateway.GatewayActivity")) {
                                                                                network = "Google+";
                                                                            } else if (network.contains(
                                                                                    "com.facebook.messenger.intents.ShareIntentHandler")) {
                                                                                network = "facebook";
                                                                            } else if (network.contains(".ui.ComposeMessageActivity")) {
                                                                                network = "SMS";
                                                                            }

                                                                        // Channel and feature record where the short link
                                                                        // was shared, and the two control parameters send
                                                                        // desktop and iOS visitors to the plain url. These
                                                                        // properties are used only on the short-link path.
                                                                        LinkProperties lp = new LinkProperties().setChannel(network).setFeature(
                                                                                "sharing").addControlParameter("$desktop_url", url)
                                                                                                        .addControlParameter("$ios_url", url);

                                                                        if (branchUniversalObject == null) {
                                                                            shareFeed(url, network, activityInfo);
                                                                        } else {
                                                                            // A non-cancelable wait dialog covers the screen
                                                                            // while the link request runs. The callback
                                                                            // dismisses it whatever the outcome.
                                                                            final ProgressDialog progressDialog = new ProgressDialog(activity);
                                                                            prepareProgressDialog(progressDialog);
                                                                            progressDialog.show();
                                                                            // The anonymous listener below cannot capture
                                                                            // network because that variable was reassigned, so a
                                                                            // final copy is taken.
                                                                            final String finalNetwork = network;
                                                                            branchUniversalObject.generateShortUrl(activity, lp, new Branch
                                                                                    .BranchLinkCreateListener() {
                                                                                @Override
                                                                                public void onLinkCreate(String shortUrl, BranchError error) {
                                                                                    progressDialog.dismiss();
                                                                                    if (error == null) {
                                                                                        LogUtil.d("got my Branch link to share: " + shortUrl);
                                                                                    } else {
                                                                                        // fall back to the original link
                                                                                        shortUrl = url;
                                                                                    }
                                                                                    // Shares either the short link or, after an error,
                                                                                    // the original url, so a Branch failure still ends
                                                                                    // in a share.
                                                                                    shareFeed(shortUrl, finalNetwork, activityInfo);
                                                                                }
                                                                            });
                                                                        }
                                                                    }

                                                                    // Builds the final text as the subject, a newline,
                                                                    // the url, then a sign-off chosen by the channel
                                                                    // label. For example, subject Living room on channel
                                                                    // twitter gives Living room, newline, url, then the
                                                                    // via tag. The Facebook composer target gets a link
                                                                    // card through the Facebook SDK ShareDialog, with
                                                                    // this text as its title. Every other target gets
                                                                    // the text inside the reused intent.
                                                                    private void shareFeed(String url, String network, IntentPickerSheetView
                                                                            .ActivityInfo activityInfo) {
                                                                        String text = subject + "\n" + url;
                                                                        if ("twitter".equals(network)) {
                                                                            text += " via @SampleApp";
                                                                        } else if ("facebook".equals(network)) {
                                                                            text += "\nvia www.facebook.com/Sample.App.Page";
                                                                        } else {
                                                                            text += "\n\nvia Aio Remote\nhttp://link.sample-app.example";
                                                                        }

                                                                        // This check tests the full class name, not the
                                                                        // short name used for the channel label.
                                                                        if (activityInfo.componentName.getClassName().contains(
                                                                                "com.facebook.composer.shareintent" +
                                                                                        ".ImplicitShareIntentHandlerAlphabeticalAlias")) {
                                                                            ShareLinkContent.Builder builder = new ShareLinkContent.Builder()
                                                                                    .setContentUrl(Uri.parse(url));
                                                                            builder.setContentTitle(text);
                                                                            builder.setContentDescription("Aio Remote Android App");
                                                                            builder.setImageUrl(Uri.parse(
                                                                                    "https://lh6.ggpht" +
                                                                                            ".com/Tfqba3nfqghqVfUJnLIvNbnLq6LCChmXoSiqeesuw3zV3F8WDukrY9serMexlaxkt7I=w300"
                                                                            ));
                                                                            ShareDialog.show(activity, builder.build());
                                                                        } else {
                                                                            // Overwrites the placeholder EXTRA_TEXT, and
                                                                            // getConcreteIntent aims the intent at the activity
                                                                            // picked in the sheet.
                                                                            shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                                                                            activity.startActivity(activityInfo.getConcreteIntent(
                                                                                    shareIntent));
                                                                        }
                                                                    }
                                                                }));
    }

    /**
     * Setup for the share wait dialog: a spinner with no progress value and a wait message. Back
     * press and outside touches cannot cancel it.
     */
    private static void prepareProgressDialog(ProgressDialog progressDialog) {
        progressDialog.setMessage("من فضلك انتظر...");
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
    }

    /**
     * When there is no current device, or it is not connected, this shows a snackbar that stays
     * until dismissed. Its Connect action opens the remote devices screen. With setSubtitle true,
     * the action bar subtitle shows Not Connected or the connected device's title.
     */
    public static void handleConnectionStatus(final AppCompatActivity activity, boolean setSubtitle) {
        if (Global.currentRemoteDevice == null || !Global.currentRemoteDevice.isConnected) {
            Snackbar snackbar = Snackbar.make(activity.findViewById(android.R.id.content), "Please connect to a remote PC first", Snackbar
                    .LENGTH_INDEFINITE).setAction("Connect", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NavigationManager.navigateToRemoteDevicesScreen(activity);
                }
            });
            snackbar.setActionTextColor(activity.getResources().getColor(R.color.connect));
            snackbar.show();

            if (setSubtitle) {
                activity.getSupportActionBar().setSubtitle("Not Connected");
            }
        } else {
            if (setSubtitle) {
                activity.getSupportActionBar().setSubtitle(Global.currentRemoteDevice.getTitle());
            }
        }
    }

    /**
     * Opens a mail composer with the given subject and body. The recipient array holds one empty
     * address, so the To field starts blank. The later setType call replaces the first, so the
     * intent goes out as message/rfc822.
     */
    public static void sendEmail(Activity activity, String subject, String text) {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
        intent.setType("text/html");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(intent);
    }

    /**
     * Returns the time left rounded up to whole hours. It returns 0 when the stored value is -1 or
     * the end time has passed. Up to one hour left gives 1. Beyond that the result is the whole
     * hours plus one: 90 minutes (5400000 ms) gives 1 + 1 = 2, and exactly two hours gives 2 + 1 =
     * 3. An end time equal to now still counts as running and gives 1.
     */
    public static int getAdsRemovedRemainingHours(Activity activity) {
        long endDate = AIOPreferencesManager.getLong(activity, "tempAdsRemovedEndDate");
        if (endDate != -1) {
            long now = new Date().getTime();
            if (endDate >= now) {
                long diff = endDate - now;
                // one hour in milliseconds
                if (diff <= 3600000L) {
                    return 1;
                }
                return (int) (diff / 3600000L) + 1;
            }
        }
        return 0;
    }

    /**
     * Adds one day to the stored end date, or to now if none is stored or it has passed, so
     * repeated calls stack and a reward after the time ran out still gives a full day.
     */
    public static void extendAdsRemovedRemainingHours(Activity activity) {
        long endDate = AIOPreferencesManager.getLong(activity, "tempAdsRemovedEndDate");
        long now = new Date().getTime();
        if (endDate < now) {
            endDate = now;
        }
        // one day in milliseconds
        endDate = endDate + 86400000L;

        // The value is stored as absolute milliseconds since the epoch, the same key and unit that
        // getAdsRemovedRemainingHours reads. For example, an end time 10 hours ahead moves to 34
        // hours ahead.
        AIOPreferencesManager.saveLong(activity, "tempAdsRemovedEndDate", endDate);
    }

    /**
     * True while any part of the ad-free window remains, because a running window always yields at
     * least 1 hour.
     */
    public static boolean adsRemoved(Activity activity) {
        if (getAdsRemovedRemainingHours(activity) > 0) {
            return true;
        }
        return false;
    }

    /**
     * Requests a banner only when all four conditions hold: the remote config flag show_banner_ads
     * is on, the user has connected at least once, the user is not pro, and no ad-free window is
     * running. Otherwise the AdView gets no request and stays empty. The flag read is the last
     * activated remote config value; nothing is fetched here.
     */
    public static void loadAd(Activity activity, AdView mAdView) {
        if (FirebaseRemoteConfig.getInstance().getBoolean("show_banner_ads") && AIOPreferencesManager.getBoolean(activity,
                "ConnectedAtleastOnce") && !AIOPreferencesManager.getBoolean(activity, "isPro") && !adsRemoved(activity)) {

            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            mAdView.loadAd(adRequest);
        }
    }

    /**
     * Runs callback at once when a Parse user is logged in. Otherwise it shows a dialog whose Log
     * In button opens LoginActivity. On that path the callback is not run, not even after a later
     * login.
     */
    public static void handleLoginRequired(final Activity activity, Runnable callback) {
        if (ParseUser.getCurrentUser() == null) {
            showExceptionDialog("You need to be logged in to view your account details", "Log In", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    activity.startActivity(HelperUtil.getActivityIntent(activity, LoginActivity.class));
                }
            }, activity);
        } else {
            callback.run();
        }
    }

    /**
     * Builds and shows an alert with one positive button that runs onClickListener. Dismissing the
     * alert with back press runs nothing.
     */
    private static void showExceptionDialog(String message, String buttonText, DialogInterface.OnClickListener onClickListener, Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message)
               .setCancelable(true)
               .setPositiveButton(buttonText, onClickListener);

        AlertDialog exceptionDialog = builder.create();
        exceptionDialog.show();
    }
}
