/*
 * A dialog for editing a remote button's title, background color, foreground color and optional
 * background image path. The starting values arrive as arguments and are copied into fields in
 * onCreate. onActivityCreated shows those fields in the views and wires the color pickers, the
 * image toggle and the image selector, and each of these updates the fields directly. Apply reads
 * the title from the text box and passes all four values to the target fragment's listener. The
 * image selector is created in onActivityCreated and receives this fragment's activity result,
 * permission result and save/restore calls, so those calls need it to have been created first.
 */
package com.calvetix.ui.customremote.dialog;

import afzkl.development.colorpickerview.dialog.ColorPickerDialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.calvetix.dataaccess.filesystem.FileUtility;
import com.calvetix.ui.base.BaseDialogFragment;
import com.cytario.R;
import com.sw926.imagefileselector2.ErrorResult;
import com.sw926.imagefileselector2.ImageFileSelector2;

public class CustomButtonPropertiesColorDialogFragment extends BaseDialogFragment implements CompoundButton.OnCheckedChangeListener {
    /**
     * These hold the working copies of the colors, image path and title; listeners update them,
     * and Apply sends them.
     */
    private int backgroundColor;
    private String backgroundImagePath;
    private Button btnApply;
    private Button btnCancel;
    /**
     * Spelled this way throughout, including the bundle key and the listener parameter, so any
     * rename must change every place together.
     */
    private int forgroundColor;
    private ImageView imgPreview;
    private ImageFileSelector2 mImageFileSelector;
    private ToggleButton tglImage;
    private TextView lblBackgroundColor;
    private TextView lblForgroundColor;
    private String title;
    private View layBackgroundColor;
    private View layBackgroundImage;
    private View layForgroundColor;
    private EditText txtButtonTitle;

/**
 * The target fragment must implement this. backgroundImagePath is empty when the image toggle was
 * turned off, and otherwise is the path from the arguments, the saved state or the selector.
 */
public interface CustomButtonPropertiesColorDialogListener {
    void onDialogFinished(String title, int backgroundColor, int forgroundColor, String backgroundImagePath);
}

/**
 * The initial values are kept in the arguments and copied into the fields in onCreate, so edits
 * made in the dialog live only in the fields (saved with the instance state when it is recreated).
 */
public static CustomButtonPropertiesColorDialogFragment newInstance(String title, int backgroundColor, int forgroundColor, String backgroundImagePath, Fragment targetFragment) {
    CustomButtonPropertiesColorDialogFragment frag = new CustomButtonPropertiesColorDialogFragment();
    frag.setTargetFragment(targetFragment, 0);
    Bundle args = new Bundle();
    args.putString("title", title);
    args.putString("backgroundImagePath", backgroundImagePath);
    args.putInt("backgroundColor", backgroundColor);
    args.putInt("forgroundColor", forgroundColor);
    frag.setArguments(args);
    return frag;
}

@Override
public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    getDialog().setTitle("Button Properties");
    if (!TextUtils.isEmpty(this.backgroundImagePath)) {
        // setChecked runs before the toggle's listener is attached further down, so it does not
        // fire onCheckedChanged and the stored path is not cleared.
        this.tglImage.setChecked(true);
        this.layBackgroundImage.setVisibility(View.VISIBLE);
        // Delayed so the preview has been laid out and has a size to sample the bitmap to
        this.imgPreview.postDelayed(new Runnable() {

            @Override
            public void run() {
                CustomButtonPropertiesColorDialogFragment.this.imgPreview.setImageBitmap(FileUtility.decodeSampledBitmapFromFile(CustomButtonPropertiesColorDialogFragment.this.backgroundImagePath, CustomButtonPropertiesColorDialogFragment.this.imgPreview.getWidth(), CustomButtonPropertiesColorDialogFragment.this.imgPreview.getHeight(), new BitmapFactory.Options()));
            }
        }, 500);
    }
    // Tapping the preview starts image selection. The result comes back through onActivityResult,
    // which forwards it to the selector and then to its callback below.
    this.imgPreview.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // mImageFileSelector is assigned later in this method, but clicks can only arrive
            // after the method has returned, so it is set by then.
            CustomButtonPropertiesColorDialogFragment.this.mImageFileSelector.selectImage2(CustomButtonPropertiesColorDialogFragment.this, 4764);
        }
    });
    this.tglImage.setOnCheckedChangeListener(this);
    this.lblForgroundColor.setBackgroundColor(this.forgroundColor);
    this.txtButtonTitle.setText(this.title);
    this.lblBackgroundColor.setBackgroundColor(this.backgroundColor);
    this.btnCancel.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            CustomButtonPropertiesColorDialogFragment.this.dismiss();
        }
    });
    this.layForgroundColor.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // The picker starts at the current foreground color, and the alpha slider lets the
            // chosen value carry transparency as well.
            final ColorPickerDialog colorDialog = new ColorPickerDialog(CustomButtonPropertiesColorDialogFragment.this.getActivity(), CustomButtonPropertiesColorDialogFragment.this.forgroundColor);
            colorDialog.setAlphaSliderVisible(true);
            colorDialog.setTitle("Pick forground color");
            colorDialog.setButton(ColorPickerDialog.BUTTON_POSITIVE, CustomButtonPropertiesColorDialogFragment.this.getString(android.R.string.ok), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only OK stores the picked color and repaints the swatch; the empty Cancel
                    // handler leaves the field unchanged.
                    CustomButtonPropertiesColorDialogFragment.this.forgroundColor = colorDialog.getColor();
                    CustomButtonPropertiesColorDialogFragment.this.lblForgroundColor.setBackgroundColor(CustomButtonPropertiesColorDialogFragment.this.forgroundColor);
                }
            });
            colorDialog.setButton(ColorPickerDialog.BUTTON_NEGATIVE, CustomButtonPropertiesColorDialogFragment.this.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            colorDialog.show();
        }
    });
    this.layBackgroundColor.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Mirrors the foreground picker, but reads and writes backgroundColor and its swatch.
            final ColorPickerDialog colorDialog = new ColorPickerDialog(CustomButtonPropertiesColorDialogFragment.this.getActivity(), CustomButtonPropertiesColorDialogFragment.this.backgroundColor);
            colorDialog.setAlphaSliderVisible(true);
            colorDialog.setTitle("Pick background color");
            colorDialog.setButton(ColorPickerDialog.BUTTON_POSITIVE, CustomButtonPropertiesColorDialogFragment.this.getString(android.R.string.ok), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    CustomButtonPropertiesColorDialogFragment.this.backgroundColor = colorDialog.getColor();
                    CustomButtonPropertiesColorDialogFragment.this.lblBackgroundColor.setBackgroundColor(CustomButtonPropertiesColorDialogFragment.this.backgroundColor);
                }
            });
            colorDialog.setButton(ColorPickerDialog.BUTTON_NEGATIVE, CustomButtonPropertiesColorDialogFragment.this.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            colorDialog.show();
        }
    });
    this.btnApply.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // The title is taken from the text box only at Apply time, so edits to it need no
            // listener.
            CustomButtonPropertiesColorDialogFragment.this.title = CustomButtonPropertiesColorDialogFragment.this.txtButtonTitle.getText().toString();
            ((CustomButtonPropertiesColorDialogListener) CustomButtonPropertiesColorDialogFragment.this.getTargetFragment()).onDialogFinished(CustomButtonPropertiesColorDialogFragment.this.title, CustomButtonPropertiesColorDialogFragment.this.backgroundColor, CustomButtonPropertiesColorDialogFragment.this.forgroundColor, CustomButtonPropertiesColorDialogFragment.this.backgroundImagePath);
            CustomButtonPropertiesColorDialogFragment.this.dismiss();
        }
    });
    // Created here rather than in onCreate, so the forwarding methods below need onActivityCreated
    // to have run before they are called.
    this.mImageFileSelector = new ImageFileSelector2(getContext());
    this.mImageFileSelector.setCallback(new ImageFileSelector2.Callback() {

        @Override
        public void onSuccess(String path) {
            // An empty path is treated like a failure and shows the same error toast as onError,
            // leaving the previous path in place.
            if (!TextUtils.isEmpty(path)) {
                CustomButtonPropertiesColorDialogFragment.this.backgroundImagePath = path;
                // The bitmap is sampled to the preview's current width and height, which are
                // already set here because the dialog is shown.
                CustomButtonPropertiesColorDialogFragment.this.imgPreview.setImageBitmap(FileUtility.decodeSampledBitmapFromFile(CustomButtonPropertiesColorDialogFragment.this.backgroundImagePath, CustomButtonPropertiesColorDialogFragment.this.imgPreview.getWidth(), CustomButtonPropertiesColorDialogFragment.this.imgPreview.getHeight(), new BitmapFactory.Options()));
                return;
            }
            Toast.makeText(CustomButtonPropertiesColorDialogFragment.this.getContext(), "select image file error", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onError(ErrorResult err) {
            Toast.makeText(CustomButtonPropertiesColorDialogFragment.this.getContext(), "select image file error", Toast.LENGTH_LONG).show();
        }
    });
}

@Override
public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Passing the result to the selector is what triggers its onSuccess or onError callback.
    this.mImageFileSelector.onActivityResult(getContext(), requestCode, resultCode, data);
}

@Override
public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // These three keys match the ones in the arguments, so onCreate can read either bundle the
    // same way. The title is not saved here.
    outState.putInt("backgroundColor", this.backgroundColor);
    outState.putInt("forgroundColor", this.forgroundColor);
    outState.putString("backgroundImagePath", this.backgroundImagePath);
    // The selector adds its own state to the same bundle and reads it back in onViewStateRestored.
    this.mImageFileSelector.onSaveInstanceState(outState);
}

@Override
public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
    super.onViewStateRestored(savedInstanceState);
    this.mImageFileSelector.onRestoreInstanceState(savedInstanceState);
}

@Override
public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    this.mImageFileSelector.onRequestPermissionsResult(requestCode, permissions, grantResults);
}

@Override
public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    if (isChecked) {
        this.layBackgroundImage.setVisibility(View.VISIBLE);
        return;
    }
    this.backgroundImagePath = "";
    this.imgPreview.setImageBitmap(null);
    this.layBackgroundImage.setVisibility(View.GONE);
}

@Override
public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // A recreated dialog takes the colors and image path saved in onSaveInstanceState.
    Bundle values = savedInstanceState != null ? savedInstanceState : getArguments();
    // The title always comes from the arguments, even when the dialog is recreated from saved
    // state.
    this.title = getArguments().getString("title");
    this.backgroundColor = values.getInt("backgroundColor");
    this.forgroundColor = values.getInt("forgroundColor");
    this.backgroundImagePath = values.getString("backgroundImagePath");
}

@Nullable
@Override
public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    // The fields bound here are used by onActivityCreated, which runs after this method returns.
    View view = inflater.inflate(R.layout.dialog_custom_remote_button_properties, container, false);
    this.btnCancel = (Button) view.findViewById(R.id.btnCancel);
    this.btnApply = (Button) view.findViewById(R.id.btnApply);
    this.imgPreview = (ImageView) view.findViewById(R.id.imgPreview);
    this.tglImage = (ToggleButton) view.findViewById(R.id.tglImage);
    this.layBackgroundColor = view.findViewById(R.id.layBackgroundColor);
    this.layForgroundColor = view.findViewById(R.id.layForgroundColor);
    this.lblBackgroundColor = (TextView) view.findViewById(R.id.lblBackgroundColor);
    this.lblForgroundColor = (TextView) view.findViewById(R.id.lblForgroundColor);
    this.layBackgroundImage = view.findViewById(R.id.layBackgroundImage);
    this.txtButtonTitle = (EditText) view.findViewById(R.id.txtButtonTitle);
    return view;
}

/**
 * Starts with the URI's own path and replaces it with the "_data" column of the first row when the
 * query returns a cursor.
 */
private String getImagePath(Uri uri) {
    String selectedImagePath = uri.getPath();
    String[] filePathColumn = {"_data"};
    Cursor cursor = getActivity().managedQuery(uri, filePathColumn, null, null, null);
    if (cursor != null) {
        int column_index = cursor.getColumnIndexOrThrow("_data");
        cursor.moveToFirst();
        selectedImagePath = cursor.getString(column_index);
    }
    return selectedImagePath;
}
}
