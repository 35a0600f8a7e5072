/*
 * Lets the user earn ad-free hours by watching a rewarded video or an interstitial ad, shows the
 * hours left, and offers a suggestion email. onCreate hides all three sections, starts loading
 * both ads, connects the billing client, and shows the suggestion section when a remote-config
 * flag is set. When either ad finishes loading, the watch section appears. A video reward, or the
 * interstitial just opening, extends the ad-free time through UiUtil and refreshes the count a
 * second later. Closing either ad loads it again, and the failure codes of the two ads are logged
 * together only once both are recorded.
 */
package com.calvetix.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.calvetix.AioApplication;
import com.calvetix.common.util.AIOPreferencesManager;
import com.calvetix.common.util.AnalyticsUtil;
import com.calvetix.common.util.HelperUtil;
import com.calvetix.common.util.LogUtil;
import com.calvetix.ui.base.BaseActivity;
import com.calvetix.ui.util.UiUtil;
import com.cytario.R;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UnlockProFeaturesActivity extends BaseActivity implements
		RewardedVideoAdListener, PurchasesUpdatedListener,
		BillingClientStateListener {

	private BillingClient mBillingClient;
	private RewardedVideoAd mRewardedVideoAd;
	private InterstitialAd mInterstitialAd;
	private Handler handler;
	private TextView txtRemaining;
	private TextView txtPro;
	private View layAdWatch;
	private View layPro;
	private View laySuggest;
	/**
	 * Null until the video ad fails to load, then holds the last error code. It is never cleared,
	 * so a later successful load leaves the old code in place.
	 */
	private Integer videoAdLoadedFailed;
	private Integer imageAdLoadedFailed;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_pro);
		handler = new Handler();
		txtRemaining = findViewById(R.id.txtRemaining);
		txtPro = findViewById(R.id.txtPro);
		layAdWatch = findViewById(R.id.layAdWatch);
		layPro = findViewById(R.id.layPro);
		laySuggest = findViewById(R.id.laySuggest);
		// All sections start hidden; enableAdWatch and showUnlockBySuggestion make them visible
		// later.
		layAdWatch.setVisibility(View.GONE);
		layPro.setVisibility(View.GONE);
		laySuggest.setVisibility(View.GONE);

		loadRewardedVideoAd();
		loadInterstitialAd();

		handleBilling();

		showUnlockBySuggestion();


	}

	private void showUnlockBySuggestion(){
		// Remote config returns false for a key with no value, so the section stays hidden unless
		// the flag is set to true.
		boolean showSuggestions = FirebaseRemoteConfig.getInstance()
				.getBoolean("show_unlock_suggestion");
		if(showSuggestions){
			laySuggest.setVisibility(View.VISIBLE);
		}
	}

	private void handleBilling(){

		// This activity receives both purchase updates (setListener) and the connection result
		// (startConnection).
		mBillingClient = BillingClient.newBuilder(this).setListener(this).build();

		mBillingClient.startConnection(this);
	}

	private void displayRemainingHours() {

			// If this returns 5, the text reads "Remaining hours: 5 hours.".
			long hoursLeft = UiUtil.getAdsRemovedRemainingHours(this);
			String text = "Remaining hours: " + hoursLeft + " hours.";
			txtRemaining.setText(text);
	}


	public void onRemoveAdsButtonClicked(View view) {
		// The video is preferred over the interstitial. If neither has loaded, the click does
		// nothing and shows no feedback.
		if (mRewardedVideoAd.isLoaded()) {
			Map<String, String> properties = new HashMap<>();
			properties.put("source", "video");//or images
			AnalyticsUtil.getInstance().logEvent("unlockAdShow", properties);
			mRewardedVideoAd.show();
		} else if (mInterstitialAd.isLoaded()) {
			Map<String, String> properties = new HashMap<>();
			properties.put("source", "image");
			AnalyticsUtil.getInstance().logEvent("unlockAdShow", properties);

			mInterstitialAd.show();
		}

	}

	public void onUpgradeAppButtonClicked(View view) {
	}

	public void onSuggestionsButtonClicked(View view) {
		AnalyticsUtil.getInstance().logEvent("unlock_suggestions",null);
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@app-support.example" });
		emailIntent.setType("text/html");

		String versionName;
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			// If the package lookup fails, the subject falls back to "unknown" in place of the
			// version name.
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException ne) {
			versionName ="unknown";
			LogUtil.logDebug("error", ne.getMessage());
		}

		// The subject contains "pro " or "free " depending on the stored isPro flag, then the
		// version name and the application's name.
		emailIntent.putExtra(Intent.EXTRA_SUBJECT,
				"Aio Remote feature request/Bug report( "
						+ (AIOPreferencesManager.getBoolean(this, "isPro") ? "pro " : "free ")
						+ versionName
						+ " on "
						+ ((AioApplication) getApplication()).getAppName()
						+ ").");
		// setType replaces the earlier text/html, so the intent goes out with the message/rfc822
		// type.
		emailIntent.setType("message/rfc822");
		startActivity(emailIntent);
	}

	/**
	 * START: AdMob video ad
	 */
	private void loadRewardedVideoAd() {
		mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
		// The listener is set before loadAd so the load and reward callbacks come to this
		// activity.
		mRewardedVideoAd.setRewardedVideoAdListener(this);
		mRewardedVideoAd.loadAd(getString(R.string.remove_ads_video_2018),
				new AdRequest.Builder().build());
	}

	@Override
	public void onRewardedVideoAdLoaded() {
		enableAdWatch();
	}

	@Override
	public void onRewardedVideoAdOpened() {

	}

	@Override
	public void onRewardedVideoStarted() {

	}

	@Override
	public void onRewardedVideoAdClosed() {
		// Loads a fresh video after each close, so the button can show another one.
		loadRewardedVideoAd();
	}

	@Override
	public void onRewarded(RewardItem rewardItem) {
		rewardUser();
	}

	private void rewardUser(){
		Toast.makeText(UnlockProFeaturesActivity.this,
				"Ads removed for another 24 hours",
				Toast.LENGTH_LONG).show();

		UiUtil.extendAdsRemovedRemainingHours(UnlockProFeaturesActivity.this);

		// Refreshes the hours text on the main thread one second after the extension.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				displayRemainingHours();
			}
		}, 1000);
	}

	@Override
	public void onRewardedVideoAdLeftApplication() {

	}

	@Override
	public void onRewardedVideoAdFailedToLoad(int i) {

		// disableProButton logs only after the interstitial has also recorded a failure.
		videoAdLoadedFailed = i;
		disableProButton();

	}

	@Override
	public void onRewardedVideoCompleted() {

	}

	/**
	 * END: AdMob video ad
	 */

	/**
	 * START: AdMob interstitial ad
	 */
	private void loadInterstitialAd() {

		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId(getString(R.string.remove_ads_interstitial_2018));
		mInterstitialAd.loadAd(new AdRequest.Builder().build());

		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				enableAdWatch();
			}

			@Override
			public void onAdFailedToLoad(int i) {

				imageAdLoadedFailed = i;
				disableProButton();

			}

			@Override
			public void onAdOpened() {
				// The interstitial grants the reward as soon as it opens, not when it is closed.
				rewardUser();
			}

			@Override
			public void onAdLeftApplication() {

			}

			@Override
			public void onAdClosed() {
				// Loads a new interstitial after each close, so a later click can show it again.
				mInterstitialAd.loadAd(new AdRequest.Builder().build());
			}
		});
	}
	/**
	 * END: AdMob interstitial ad
	 */

	@Override
	public void onResume() {
		// The video ad is resumed and paused together with the activity, before the superclass
		// call.
		mRewardedVideoAd.resume(this);
		super.onResume();
	}

	@Override
	public void onPause() {
		mRewardedVideoAd.pause(this);
		super.onPause();
	}

	@Override
	public void onDestroy() {
		mRewardedVideoAd.destroy(this);
		super.onDestroy();

		// The connection is ended only if the client is ready, and the field is cleared so it is
		// not ended twice.
		if (mBillingClient != null && mBillingClient.isReady()) {
			mBillingClient.endConnection();
			mBillingClient = null;
		}


	}

	private void enableAdWatch() {
		layAdWatch.setVisibility(View.VISIBLE);
		displayRemainingHours();
	}

	private void disableProButton() {
		// Logs only when both codes are set; one failure alone sends no event.
		if(videoAdLoadedFailed != null && imageAdLoadedFailed != null){
			Map<String, String> properties = new HashMap<>();
			properties.put("videoFailCode", "" + videoAdLoadedFailed);
			properties.put("imageFailCode", "" + imageAdLoadedFailed);

			AnalyticsUtil.getInstance().logEvent("unlockAdLoadFailed", properties);

		}
	}




	@Override
	public void onBillingSetupFinished(BillingResult billingResult) {

	}

	@Override
	public void onBillingServiceDisconnected() {

	}

	@Override
	public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {

	}

	private void handlePurchase(final Purchase purchase){
		if ("pro_features".equals(purchase.getSkus().get(0))) {
			AIOPreferencesManager.saveBoolean(this, "isPro", true);


			HelperUtil
					.showExceptionMessage(
							"Ads removed. Please restart app",
							this, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									finish();
								}
							});

		}

	}

	private void queryPurchases() {

		Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
		onQueryPurchasesFinished(purchasesResult);

	}

	private void onQueryPurchasesFinished(final Purchase.PurchasesResult result) {
	}
}
