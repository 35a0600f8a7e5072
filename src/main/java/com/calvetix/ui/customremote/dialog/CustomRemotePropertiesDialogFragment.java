/*
 * Lets the user edit the background of a custom remote: a color chosen in a color picker and,
 * while the image toggle is on, an image file chosen through ImageFileSelector2. The fields
 * backgroundImagePath and backgroundColor hold the working values. They are seeded in onCreate,
 * changed by the color dialog, the selector callback and the toggle, and passed to the target
 * fragment when Apply is pressed. The selector is built in onActivityCreated, so the result, save,
 * restore and permission callbacks that forward to it rely on that having run first.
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
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;

import com.calvetix.dataaccess.filesystem.FileUtility;
import com.calvetix.ui.base.BaseDialogFragment;
import com.cytario.R;
import com.sw926.imagefileselector2.ErrorResult;
import com.sw926.imagefileselector2.ImageFileSelector2;

public class CustomRemotePropertiesDialogFragment extends BaseDialogFragment implements CompoundButton.OnCheckedChangeListener {

    /**
     * The target fragment must implement this, because Apply casts getTargetFragment() to it.
     */
    public interface CustomRemotePropertiesDialogListener {
        /**
         * backgroundImagePath arrives as "" whenever the image toggle was off at Apply.
         */
        void onDialogFinished(String backgroundImagePath, int backgroundColor);
    }

    /**
     * A null or empty value means no image. It is set from the selector's returned file and reset
     * to "" when the toggle is switched off.
     */
    private String backgroundImagePath;
    /**
     * A full ARGB color int; the picker shows its alpha slider, so the alpha byte can take any
     * value.
     */
    private int backgroundColor;
    private Button btnCancel;
    private Button btnApply;
    private ImageView imgPreview;
    private ToggleButton tglImage;
    private View layBackgroundColor;
    private View layBackgroundImage;
    private TextView lblBackgroundColor;

    /**
     * Does not exist until onActivityCreated, and the request, result and state callbacks below
     * all go through it.
     */
    private ImageFileSelector2 mImageFileSelector;

    /**
     * The values go into the arguments Bundle under the same keys that onSaveInstanceState writes,
     * so onCreate can read either Bundle the same way.
     */
    public static CustomRemotePropertiesDialogFragment newInstance(String backgroundImagePath, int backgroundColor, Fragment targetFragment) {
        CustomRemotePropertiesDialogFragment f = new CustomRemotePropertiesDialogFragment();
        // The result reaches the target through the listener interface, not through
        // onActivityResult, so request code 0 is never checked.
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
        // A null path from the caller stays null here; TextUtils.isEmpty treats it like an empty
        // one below. A recreated dialog takes the values saved in onSaveInstanceState.
        Bundle values = savedInstanceState != null ? savedInstanceState : getArguments();
        backgroundImagePath = values.getString("backgroundImagePath");
        backgroundColor = values.getInt("backgroundColor");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views found here are used in onActivityCreated, which runs after this method in the
        // fragment lifecycle.
        View v = inflater.inflate(R.layout.dialog_custom_remote_properties, container, false);

        btnCancel = (Button) v.findViewById(R.id.btnCancel);
        btnApply = (Button) v.findViewById(R.id.btnApply);
        imgPreview = (ImageView) v.findViewById(R.id.imgPreview);
        tglImage = (ToggleButton) v.findViewById(R.id.tglImage);
        layBackgroundColor = v.findViewById(R.id.layBackgroundColor);
        lblBackgroundColor = (TextView) v.findViewById(R.id.lblBackgroundColor);
        layBackgroundImage = v.findViewById(R.id.layBackgroundImage);
        return v;
    }

    private String getImagePath(Uri selectedimg) {
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        String imagepath = selectedimg.getPath();
        Cursor cursor = getActivity().managedQuery(selectedimg, filePathColumn, null, null, null);
        if (cursor != null) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            imagepath = cursor.getString(column_index);
        }
        return imagepath;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getDialog().setTitle("Background Properties");
        // When a path is already stored, the toggle starts on. This setChecked runs before the
        // change listener is attached further down, so onCheckedChanged does not clear anything
        // here.
        if (!TextUtils.isEmpty(backgroundImagePath)) {
            tglImage.setChecked(true);
            layBackgroundImage.setVisibility(View.VISIBLE);
            // The 500 ms delay gives imgPreview time to be laid out. Its width and height serve as
            // the decode target size, and they are 0 before layout.
            imgPreview.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    Bitmap bitmap = FileUtility.decodeSampledBitmapFromFile(backgroundImagePath, imgPreview.getWidth(), imgPreview.getHeight(), options);
                    imgPreview.setImageBitmap(bitmap);
                }
            }, 500);
        }
        // The swatch shows the current color, whether it came from the arguments or from saved
        // state.
        lblBackgroundColor.setBackgroundColor(backgroundColor);
        layBackgroundColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on the current color. OK writes the picked color back and
                // repaints the swatch; Cancel leaves both as they were.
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
                // Request code 6578 is handed to the selector, which receives it back through the
                // forwarded onActivityResult or permission result.
                mImageFileSelector.selectImage(CustomRemotePropertiesDialogFragment.this, 6578);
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
                // Apply repeats the toggle's clearing, so the listener gets "" whenever the toggle
                // is off. For example, a null path with the toggle off is sent as "".
                if (!tglImage.isChecked()) {
                    backgroundImagePath = "";
                }
                // Without a target fragment this call fails, and so does a target that does not
                // implement the listener.
                CustomRemotePropertiesDialogListener caller = (CustomRemotePropertiesDialogListener) getTargetFragment();
                caller.onDialogFinished(backgroundImagePath, backgroundColor);
                dismiss();
            }
        });

        // The selector is created after the click listeners are attached, but a preview click can
        // only happen once this method has returned.
        mImageFileSelector = new ImageFileSelector2(getContext());
        mImageFileSelector.setCallback(new ImageFileSelector2.Callback() {
            @Override
            public void onSuccess(String file) {
                // An empty result counts as a failure: the toast appears and the previous path and
                // preview stay as they were.
                if (!TextUtils.isEmpty(file)) {
                    backgroundImagePath = file;
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    Bitmap bitmap = FileUtility.decodeSampledBitmapFromFile(backgroundImagePath, imgPreview.getWidth(), imgPreview.getHeight(), options);
                    imgPreview.setImageBitmap(bitmap);
                } else {
                    Toast.makeText(getContext(), "select image file error", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(ErrorResult errorResult) {
                // The path and preview also stay as they were on an error.
                Toast.makeText(getContext(), "select image file error", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded; the selector is left to recognise its own request code.
        mImageFileSelector.onActivityResult(getContext(), requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These are the same keys the arguments use, so after recreation onCreate restores the
        // values the user last edited, not the original arguments.
        outState.putString("backgroundImagePath", backgroundImagePath);
        outState.putInt("backgroundColor", backgroundColor);
        mImageFileSelector.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // The selector gets back what it wrote in onSaveInstanceState. This relies on the selector
        // having been created earlier in onActivityCreated.
        mImageFileSelector.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a non-empty grant array is forwarded; a request that ends with no results is
        // dropped here.
        if (grantResults != null && grantResults.length > 0) {
            mImageFileSelector.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            layBackgroundImage.setVisibility(View.VISIBLE);
        } else {
            // Switching off discards the chosen file. Switching on again shows an empty preview
            // until a new image is picked.
            backgroundImagePath = "";
            imgPreview.setImageBitmap(null);
            layBackgroundImage.setVisibility(View.GONE);
        }
    }
}
