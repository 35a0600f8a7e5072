/*
 * Singleton that sends each event to four analytics services: Firebase, Flurry, Mixpanel and
 * UXCam. The Firebase and Mixpanel clients are used without null checks, so they must be injected
 * through the setters before logEvent or setUserProperty is called. Flurry and UXCam are reached
 * through static calls. User properties go to Firebase and, as super properties, to Mixpanel.
 */
package com.calvetix.common.util;

import android.os.Bundle;

import com.flurry.android.FlurryAgent;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.uxcam.UXCam;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsUtil {

    private FirebaseAnalytics mFirebaseAnalytics;
    private MixpanelAPI mixpanel;
    /**
     * Created eagerly when the class loads; the private constructor keeps this the only instance.
     */
    private static AnalyticsUtil instance = new AnalyticsUtil();


    public static AnalyticsUtil getInstance() {
        return instance;
    }

    public MixpanelAPI getMixpanel() {
        return mixpanel;
    }

    public void setMixpanel(MixpanelAPI mixpanel) {
        this.mixpanel = mixpanel;
    }

    public void setmFirebaseAnalytics(FirebaseAnalytics mFirebaseAnalytics) {
        this.mFirebaseAnalytics = mFirebaseAnalytics;
    }

    private AnalyticsUtil() {

    }

    /**
     * The services are called in a fixed order, so an exception in an earlier one skips the later
     * ones.
     */
    public void logEvent(String itemName, Map<String, String> map) {
        logEventFirebaseAnalytics(itemName,map);
        logEventYahooFlurry(itemName,map);
        logEventMixpanel(itemName,map);
        logEventUxCam(itemName,map);
    }

    private void logEventUxCam(String itemName, Map<String, String> map) {
        // A null or empty map logs the bare event name without parameters.
        if (null == map || map.size() <= 0) {
            UXCam.logEvent(itemName);
            return;
        }

        Map<String,String> params = new HashMap<String,String>();
        for (Entry<String, String> entry : map.entrySet()) {
            params.put(entry.getKey(), entry.getValue());
        }
        UXCam.logEvent(itemName,params);
    }

    private void logEventMixpanel(String itemName, Map<String, String> map) {
        if (null == map || map.size() <= 0) {
            mixpanel.track(itemName);
            return;
        }
        try {
            JSONObject params = new JSONObject();
            for (Entry<String, String> entry : map.entrySet()) {
                params.put(entry.getKey(), entry.getValue());
            }
            mixpanel.track(itemName,params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void logEventFirebaseAnalytics(String itemName, Map<String, String> map){
        Bundle bundle = new Bundle();
        if (null != map && map.size() > 0) {
            for (Entry<String, String> entry : map.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                // Keys are renamed by substring replacement, so any key containing "method",
                // "contentType" or "contentId" has that part swapped for Firebase's standard
                // parameter name. For example, "contentId" becomes the item-id parameter.
                key = key.replace("method", FirebaseAnalytics.Param.METHOD).replace("contentType", FirebaseAnalytics.Param.CONTENT_TYPE).replace("contentId", FirebaseAnalytics.Param.ITEM_ID);
                bundle.putString(key, value);
            }
        }
        // Event names are rewritten the same way, by substring. For example, "signUpDone" becomes
        // "sign_upDone", because only the "signUp" part is replaced.
        String event = itemName.replace("login", FirebaseAnalytics.Event.LOGIN).replace("share", FirebaseAnalytics.Event.SHARE).replace("signUp", FirebaseAnalytics.Event.SIGN_UP);
        mFirebaseAnalytics.logEvent(event, bundle);
    }

    private void logEventYahooFlurry(String itemName, Map<String, String> map) {
        // Flurry gets the map unchanged, with no check for null or empty.
        FlurryAgent.logEvent(itemName, map);
    }

    /**
     * Only the Firebase path is called here; Mixpanel is reached from inside
     * setUserPropertyFirebaseAnalytics.
     */
    public void setUserProperty(String propertyName, String propertyValue) {
        setUserPropertyFirebaseAnalytics(propertyName, propertyValue);
    }

    private void setUserPropertyFirebaseAnalytics(String propertyName, String propertyValue) {
        mFirebaseAnalytics.setUserProperty(propertyName, propertyValue);
        setUserPropertyMixpanel(propertyName, propertyValue);
    }

    private void setUserPropertyMixpanel(String propertyName, String propertyValue) {
        try {
            JSONObject superProperties = new JSONObject();
            superProperties.put(propertyName, propertyValue);
            // Registered super properties are attached by Mixpanel to every event tracked after
            // this call.
            mixpanel.registerSuperProperties(superProperties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
