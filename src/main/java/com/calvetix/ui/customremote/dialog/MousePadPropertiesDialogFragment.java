/*
 * Edits the mouse pad's background: a color from a color picker and, while the image toggle is on,
 * an image picked through the system chooser. The chooser returns a content Uri, which
 * getImagePath turns into a file path before the preview is decoded from it. The path and color
 * are read from the arguments in onCreate, changed by the picker, the chooser result and the
 * toggle, and sent on Apply to a target fragment that must implement
 * MousePadPropertiesDialogListener.
 */
package com.calvetix.ui.customremote.dialog;

import afzkl.development.colorpickerview.dialog.ColorPickerDialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;

import com.calvetix.dataaccess.filesystem.FileUtility;
import com.calvetix.ui.base.BaseDialogFragment;
import com.cytario.R;

public class MousePadPropertiesDialogFragment extends BaseDialogFragment implements CompoundButton.OnCheckedChangeListener {

    /**
     * Apply casts the target fragment to this type, so the target has to implement it. The path
     * comes through as "" when the toggle is off.
     */
    public interface MousePadPropertiesDialogListener {
        void onMousePadPropertiesDialogDialogFinished(String backgroundImagePath, int backgroundColor);
    }

    /**
     * A null or empty value means no image. It holds the resolved path of the chosen picture and
     * is cleared to "" by the toggle.
     */
    private String backgroundImagePath;
    private int backgroundColor;
    private Button btnCancel;
    private Button btnApply;
    private ImageView imgPreview;
    private ToggleButton tglImage;
    private View layBackgroundColor;
    private View layBackgroundImage;
    private TextView lblBackgroundColor;

    /**
     * The two values are stored in arguments under keys that onCreate reads back. The target
     * receives the result through the listener, not through request code 0.
     */
    public static MousePadPropertiesDialogFragment newInstance(String backgroundImagePath, int backgroundColor, Fragment targetFragment) {
        MousePadPropertiesDialogFragment f = new MousePadPropertiesDialogFragment();
        f.setTargetFragment(targetFragment, 0);
        Bundle args = new Bundle();
        args.putString("backgroundImagePath", backgroundImagePath);
        args.putInt("backgroundColor", backgroundColor);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null path from the caller stays null; TextUtils.isEmpty treats it like an empty one
        // further on.
        backgroundImagePath = getArguments().getString("backgroundImagePath");
        backgroundColor = getArguments().getInt("backgroundColor");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_custom_remote_mousepad_properties, container, false);

        btnCancel = (Button) v.findViewById(R.id.btnCancel);
        btnApply = (Button) v.findViewById(R.id.btnApply);
        imgPreview = (ImageView) v.findViewById(R.id.imgPreview);
        tglImage = (ToggleButton) v.findViewById(R.id.tglImage);
        layBackgroundColor = v.findViewById(R.id.layBackgroundColor);
        lblBackgroundColor = (TextView) v.findViewById(R.id.lblBackgroundColor);
        layBackgroundImage = v.findViewById(R.id.layBackgroundImage);
        return v;
    }

    /**
     * Maps a content Uri to a file path through the media DATA column; with no cursor, no DATA
     * column or no row the Uri's own path is returned.
     */
    private String getImagePath(Uri selectedimg) {
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        // This default survives when the query yields nothing, so a file-scheme Uri keeps its own
        // path.
        String imagepath = selectedimg.getPath();
        // managedQuery hands the cursor's lifecycle to the activity, which is why it is not closed
        // here.
        Cursor cursor = getActivity().managedQuery(selectedimg, filePathColumn, null, null, null);
        if (cursor != null) {
            int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            // getColumnIndex returns -1 for a missing column, and moveToFirst is false for an
            // empty cursor; either case keeps the fallback path.
            if (column_index >= 0 && cursor.moveToFirst()) {
                imagepath = cursor.getString(column_index);
            }
        }
        return imagepath;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getDialog().setTitle("Background Properties");
        // With a stored path, the toggle is checked before its listener is attached, so the path
        // is not cleared.
        if (!TextUtils.isEmpty(backgroundImagePath)) {
            tglImage.setChecked(true);
            layBackgroundImage.setVisibility(View.VISIBLE);
            // The preview is decoded after 500 ms because its width and height give the sample
            // size, and they are 0 until layout.
            imgPreview.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    Bitmap bitmap = FileUtility.decodeSampledBitmapFromFile(backgroundImagePath, imgPreview.getWidth(), imgPreview.getHeight(), options);
                    imgPreview.setImageBitmap(bitmap);
                }
            }, 500);
        }
        lblBackgroundColor.setBackgroundColor(backgroundColor);
        layBackgroundColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker starts from the current color. Only OK stores the choice and repaints
                // the swatch.
                final ColorPickerDialog colorDialog = new ColorPickerDialog(getActivity(), backgroundColor);
                colorDialog.setAlphaSliderVisible(true);
                colorDialog.setTitle("Pick background color");
                colorDialog.setButton(ColorPickerDialog.BUTTON_POSITIVE, getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        backgroundColor = colorDialog.getColor();
                        lblBackgroundColor.setBackgroundColor(backgroundColor);
                    }
                });
                colorDialog.setButton(ColorPickerDialog.BUTTON_NEGATIVE, getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                colorDialog.show();
            }
        });

        imgPreview.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(
                        Intent.createChooser(intent, getActivity().getString(R.string.remote_selectPicture)), 0);
            }
        });
        tglImage.setOnCheckedChangeListener(this);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        btnApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This matches the toggle's own clearing, so a null path with the toggle off is
                // delivered as "".
                if (!tglImage.isChecked()) {
                    backgroundImagePath = "";
                }
                // The cast requires the target fragment to implement the listener.
                MousePadPropertiesDialogListener caller = (MousePadPropertiesDialogListener) getTargetFragment();
                caller.onMousePadPropertiesDialogDialogFinished(backgroundImagePath, backgroundColor);
                dismiss();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any request code is accepted; only a successful result replaces the path, so a cancelled
        // pick keeps the earlier image.
        if (resultCode == Activity.RESULT_OK) {
            // The content Uri returned by the picker is turned into a file path, so the preview
            // and the listener both work with a file path.
            backgroundImagePath = getImagePath(data.getData());
            BitmapFactory.Options options = new BitmapFactory.Options();
            Bitmap bitmap = FileUtility.decodeSampledBitmapFromFile(backgroundImagePath, imgPreview.getWidth(), imgPreview.getHeight(), options);

            imgPreview.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            layBackgroundImage.setVisibility(View.VISIBLE);
        } else {
            // Switching the toggle off drops the path and preview, and hides the image section.
            backgroundImagePath = "";
            imgPreview.setImageBitmap(null);
            layBackgroundImage.setVisibility(View.GONE);
        }
    }
}
