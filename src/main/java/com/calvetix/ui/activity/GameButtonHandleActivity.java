package com.calvetix.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.calvetix.ui.base.BaseFragmentActivity;
import com.cytario.R;

/**
 * Edits the id of one gamepad button. Returns "buttonIndex" and the new "buttonId" with RESULT_OK,
 * or "buttonIndex" with RESULT_DELETE to remove the button.
 */
public class GameButtonHandleActivity extends BaseFragmentActivity implements View.OnClickListener {
    public static final int RESULT_DELETE = RESULT_FIRST_USER;

    private EditText txtButtonId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_button_handle);
        txtButtonId = (EditText) findViewById(R.id.txtButtonId);
        txtButtonId.setText(getIntent().getStringExtra("buttonId"));
        findViewById(R.id.btnOk).setOnClickListener(this);
        findViewById(R.id.btnDelete).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent result = new Intent();
        result.putExtra("buttonIndex", getIntent().getIntExtra("buttonIndex", 0));
        if (v.getId() == R.id.btnOk) {
            result.putExtra("buttonId", txtButtonId.getText().toString());
            setResult(RESULT_OK, result);
        } else {
            setResult(RESULT_DELETE, result);
        }
        finish();
    }
}
