// Stand-in for com.flipboard.bottomsheet.commons.IntentPickerSheetView (Flipboard bottomsheet library).
// That library is not served by the registry here; written from the calls the app makes.
package com.flipboard.bottomsheet.commons;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A sheet view listing the activities that can handle an intent (as PackageManager resolves
 * them), under a title. Tapping one hands it to the listener.
 */
public class IntentPickerSheetView extends LinearLayout {

    private final OnIntentPickedListener listener;

    public IntentPickerSheetView(Context context, Intent intent, String title,
            OnIntentPickedListener listener) {
        super(context);
        this.listener = listener;
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);

        int padding = dp(16);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextColor(Color.DKGRAY);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setPadding(padding, padding, padding, padding);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> resolved = packageManager.queryIntentActivities(intent, 0);
        final List<ActivityInfo> activities = new ArrayList<ActivityInfo>();
        for (ResolveInfo resolveInfo : resolved) {
            activities.add(new ActivityInfo(resolveInfo, packageManager));
        }

        // This stub lists the matching activities as rows in a single-column ListView, each row an
        // icon and label, while the library's intent picker lays them out as a grid of icons.
        ListView listView = new ListView(context);
        listView.setAdapter(new ArrayAdapter<ActivityInfo>(context, 0, activities) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = (TextView) convertView;
                if (row == null) {
                    row = new TextView(getContext());
                    row.setTextColor(Color.BLACK);
                    row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    row.setGravity(Gravity.CENTER_VERTICAL);
                    row.setMinHeight(dp(48));
                    row.setPadding(dp(16), dp(8), dp(16), dp(8));
                    row.setCompoundDrawablePadding(dp(16));
                }
                ActivityInfo info = getItem(position);
                row.setText(info.label);
                if (info.icon != null) {
                    info.icon.setBounds(0, 0, dp(32), dp(32));
                }
                row.setCompoundDrawables(info.icon, null, null, null);
                return row;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                IntentPickerSheetView.this.listener.onIntentPicked(activities.get(position));
            }
        });
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    public interface OnIntentPickedListener {
        void onIntentPicked(ActivityInfo activityInfo);
    }

    /**
     * One activity that handles the intent: its component, label and icon.
     */
    public static class ActivityInfo {

        public final ComponentName componentName;
        public final String label;
        public final Drawable icon;

        ActivityInfo(ResolveInfo resolveInfo, PackageManager packageManager) {
            componentName = new ComponentName(resolveInfo.activityInfo.packageName,
                    resolveInfo.activityInfo.name);
            CharSequence loaded = resolveInfo.loadLabel(packageManager);
            label = loaded == null ? componentName.getClassName() : loaded.toString();
            icon = resolveInfo.loadIcon(packageManager);
        }

        /**
         * A copy of the given intent aimed at this activity.
         */
        public Intent getConcreteIntent(Intent intent) {
            Intent concreteIntent = new Intent(intent);
            concreteIntent.setComponent(componentName);
            return concreteIntent;
        }
    }
}
