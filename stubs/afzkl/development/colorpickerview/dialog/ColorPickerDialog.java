// Stand-in for afzkl.development.colorpickerview.dialog.ColorPickerDialog (ColorPickerView library).
// That library is not served by the registry here; written from the calls the app makes.
package afzkl.development.colorpickerview.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * A dialog to pick a colour: a swatch of the colour and one slider per channel (alpha, red, green,
 * blue, 0-255), starting on the given colour. The alpha slider shows only after
 * setAlphaSliderVisible(true); while hidden the colour keeps its starting alpha. Buttons and title
 * are set as on any AlertDialog; getColor() gives the colour the sliders are on.
 */
public class ColorPickerDialog extends AlertDialog {

    private final View swatch;
    private final LinearLayout alphaRow;
    private final SeekBar alphaBar;
    private final SeekBar redBar;
    private final SeekBar greenBar;
    private final SeekBar blueBar;

    public ColorPickerDialog(Context context, int initialColor) {
        super(context);
        int padding = dp(context, 16);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, padding);

        swatch = new View(context);
        content.addView(swatch, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                dp(context, 48)));

        alphaRow = new LinearLayout(context);
        alphaBar = addChannel(context, content, alphaRow, "A", Color.alpha(initialColor));
        alphaRow.setVisibility(View.GONE);
        // The library's dialog picks by hue, saturation and value on a colour panel. This stub
        // uses one 0-255 slider per channel instead.
        redBar = addChannel(context, content, new LinearLayout(context), "R", Color.red(initialColor));
        greenBar = addChannel(context, content, new LinearLayout(context), "G", Color.green(initialColor));
        blueBar = addChannel(context, content, new LinearLayout(context), "B", Color.blue(initialColor));

        swatch.setBackgroundColor(getColor());
        setView(content);
    }

    private SeekBar addChannel(Context context, LinearLayout content, LinearLayout row, String name,
            int value) {
        row.setOrientation(LinearLayout.HORIZONTAL);
        TextView label = new TextView(context);
        label.setText(name);
        row.addView(label, new LinearLayout.LayoutParams(dp(context, 24),
                LinearLayout.LayoutParams.WRAP_CONTENT));
        SeekBar bar = new SeekBar(context);
        bar.setMax(255);
        bar.setProgress(value);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                swatch.setBackgroundColor(getColor());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        row.addView(bar, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        content.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return bar;
    }

    private static int dp(Context context, int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }

    public void setAlphaSliderVisible(boolean visible) {
        alphaRow.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The colour the sliders are on, as an ARGB int.
     */
    public int getColor() {
        return Color.argb(alphaBar.getProgress(), redBar.getProgress(), greenBar.getProgress(),
                blueBar.getProgress());
    }
}
