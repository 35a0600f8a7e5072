/*
 * A dialog for editing a remote button's position and size as four floats. newInstance stores the
 * starting x, y, width and height in the arguments and records the caller as target fragment.
 * onCreateView binds the views, and onActivityCreated then fills the fields and wires the buttons,
 * so that order is needed. Apply checks that no field is empty, parses all four values and passes
 * them to the target fragment's listener before dismissing. Cancel dismisses without calling back.
 */
package com.calvetix.ui.customremote.dialog;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.calvetix.common.util.HelperUtil;
import com.calvetix.ui.base.BaseDialogFragment;
import com.cytario.R;

public class CustomButtonLayoutDialogFragment extends BaseDialogFragment {
    private Button btnApply;
    private Button btnCancel;
    private EditText txtHeight;
    private EditText txtWidth;
    private EditText txtX;
    private EditText txtY;

/**
 * The target fragment must implement this to receive the result; it is called only when all four
 * fields parse as floats.
 */
public interface CustomButtonLayoutDialogListener {
    void onDialogFinished(float x, float y, float width, float height);
}

/**
 * Values are stored under the keys "x", "y", "width" and "height", which onActivityCreated reads
 * back; the target is registered with request code 0.
 */
public static CustomButtonLayoutDialogFragment newInstance(float x, float y, float width, float height, Fragment targetFragment) {
    CustomButtonLayoutDialogFragment frag = new CustomButtonLayoutDialogFragment();
    frag.setTargetFragment(targetFragment, 0);
    Bundle args = new Bundle();
    args.putFloat("x", x);
    args.putFloat("y", y);
    args.putFloat("width", width);
    args.putFloat("height", height);
    frag.setArguments(args);
    return frag;
}

@Override
public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    getDialog().setTitle("Edit position/size");
    // Float.toString shows the stored value in decimal form, so 12f appears as "12.0".
    this.txtX.setText(Float.toString(getArguments().getFloat("x")));
    this.txtY.setText(Float.toString(getArguments().getFloat("y")));
    this.txtWidth.setText(Float.toString(getArguments().getFloat("width")));
    this.txtHeight.setText(Float.toString(getArguments().getFloat("height")));
    this.btnCancel.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            CustomButtonLayoutDialogFragment.this.dismiss();
        }
    });
    this.btnApply.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // The cast requires the target fragment set in newInstance to implement the listener
            // interface, or a ClassCastException is thrown.
            CustomButtonLayoutDialogListener listener = (CustomButtonLayoutDialogListener) CustomButtonLayoutDialogFragment.this.getTargetFragment();
            // Emptiness is checked here; text such as "-" or "." is caught below as not a number.
            if (TextUtils.isEmpty(CustomButtonLayoutDialogFragment.this.txtX.getText().toString()) || TextUtils.isEmpty(CustomButtonLayoutDialogFragment.this.txtY.getText().toString()) || TextUtils.isEmpty(CustomButtonLayoutDialogFragment.this.txtWidth.getText().toString()) || TextUtils.isEmpty(CustomButtonLayoutDialogFragment.this.txtHeight.getText().toString())) {
                HelperUtil.showExceptionMessage("Please don't leave any field empty", CustomButtonLayoutDialogFragment.this.getActivity());
                return;
            }
            try {
                // Java evaluates all four parse calls before the call itself, so a single bad
                // field, such as "abc" or "-", throws before the listener runs; nothing is
                // reported and the dialog stays open. Text such as "1e2" parses to 100.0.
                listener.onDialogFinished(Float.parseFloat(CustomButtonLayoutDialogFragment.this.txtX.getText().toString()), Float.parseFloat(CustomButtonLayoutDialogFragment.this.txtY.getText().toString()), Float.parseFloat(CustomButtonLayoutDialogFragment.this.txtWidth.getText().toString()), Float.parseFloat(CustomButtonLayoutDialogFragment.this.txtHeight.getText().toString()));
            } catch (NumberFormatException e) {
                HelperUtil.showExceptionMessage(R.string.remote_layout_not_a_number, CustomButtonLayoutDialogFragment.this.getActivity());
                return;
            }
            // Reached only after a successful callback, so invalid input leaves the user's text in
            // place to correct.
            CustomButtonLayoutDialogFragment.this.dismiss();
        }
    });
}

@Override
public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
}

@Nullable
@Override
public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    // The fields bound here are used by onActivityCreated, which runs after this method returns.
    View view = inflater.inflate(R.layout.dialog_custom_remote_button_layout, container, false);
    this.btnCancel = (Button) view.findViewById(R.id.btnCancel);
    this.btnApply = (Button) view.findViewById(R.id.btnApply);
    this.txtX = (EditText) view.findViewById(R.id.txtX);
    this.txtY = (EditText) view.findViewById(R.id.txtY);
    this.txtWidth = (EditText) view.findViewById(R.id.txtWidth);
    this.txtHeight = (EditText) view.findViewById(R.id.txtHeight);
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
