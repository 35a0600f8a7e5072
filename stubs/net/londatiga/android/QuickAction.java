// Stand-in for net.londatiga.android.QuickAction (londatiga QuickAction library).
// That library is not served by the registry here; written from the calls the app makes.
package net.londatiga.android;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A popup of action items shown next to an area of an anchor view. Picking an item closes the
 * popup and calls the listener with the item's position (in the order added) and its action id;
 * a touch outside closes it with no call.
 */
public class QuickAction {

    private final Context context;
    private final int orientation;
    private final List<ActionItem> actionItems = new ArrayList<ActionItem>();
    private OnActionItemClickListener listener;
    private PopupWindow popup;

    /**
     * @param orientation 1 lists the items one under another, 0 side by side
     */
    public QuickAction(Context context, int orientation) {
        this.context = context;
        this.orientation = orientation;
    }

    public void addActionItem(ActionItem item) {
        actionItems.add(item);
    }

    public void setOnActionItemClickListener(OnActionItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the popup below the area (x, y, width w, height h, in the anchor's own coordinates),
     * or above it when there is no room below.
     */
    public void show(View anchor, int x, int y, int w, int h) {
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(orientation == 1 ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        content.setBackgroundColor(Color.DKGRAY);
        int padding = dp(8);
        int iconSize = dp(32);
        for (int i = 0; i < actionItems.size(); i++) {
            final int pos = i;
            final ActionItem item = actionItems.get(i);
            TextView row = new TextView(context);
            row.setText(item.title);
            row.setTextColor(Color.WHITE);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(padding, padding, padding, padding);
            row.setCompoundDrawablePadding(padding);
            if (item.icon != null) {
                item.icon.setBounds(0, 0, iconSize, iconSize);
                row.setCompoundDrawables(item.icon, null, null, null);
            }
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The popup closes before the listener runs here; the library calls the
                    // listener first and leaves a sticky item's popup open.
                    dismiss();
                    if (listener != null) {
                        listener.onItemClick(QuickAction.this, pos, item.actionId);
                    }
                }
            });
            content.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.DKGRAY));
        popup.setOutsideTouchable(true);

        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int popupHeight = content.getMeasuredHeight();
        int[] anchorOnScreen = new int[2];
        anchor.getLocationOnScreen(anchorOnScreen);
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        int left = anchorOnScreen[0] + x;
        int top = anchorOnScreen[1] + y + h;
        if (top + popupHeight > screenHeight) {
            top = Math.max(0, anchorOnScreen[1] + y - popupHeight);
        }
        popup.showAtLocation(anchor, Gravity.NO_GRAVITY, left, top);
    }

    private void dismiss() {
        if (popup != null) {
            popup.dismiss();
            popup = null;
        }
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }

    public interface OnActionItemClickListener {
        void onItemClick(QuickAction source, int pos, int actionId);
    }
}
