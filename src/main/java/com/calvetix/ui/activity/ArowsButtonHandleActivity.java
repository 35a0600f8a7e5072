package com.calvetix.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.calvetix.ui.base.BaseFragmentActivity;
import com.cytario.R;

/**
 * Edits the ids of an arrows pad's four arrows. Returns "buttonIndex" and "buttonIdUp", "buttonIdDown",
 * "buttonIdLeft", "buttonIdRight" with RESULT_OK.
 */
public class ArowsButtonHandleActivity extends BaseFragmentActivity implements View.OnClickListener {
    private EditText txtButtonIdUp;
    private EditText txtButtonIdDown;
    private EditText txtButtonIdLeft;
    private EditText txtButtonIdRight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.arows_button_handle);
        txtButtonIdUp = (EditText) findViewById(R.id.txtButtonIdUp);
        txtButtonIdDown = (EditText) findViewById(R.id.txtButtonIdDown);
        txtButtonIdLeft = (EditText) findViewById(R.id.txtButtonIdLeft);
        txtButtonIdRight = (EditText) findViewById(R.id.txtButtonIdRight);
        txtButtonIdUp.setText(getIntent().getStringExtra("buttonIdUp"));
        txtButtonIdDown.setText(getIntent().getStringExtra("buttonIdDown"));
        txtButtonIdLeft.setText(getIntent().getStringExtra("buttonIdLeft"));
        txtButtonIdRight.setText(getIntent().getStringExtra("buttonIdRight"));
        findViewById(R.id.btnOk).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent result = new Intent();
        result.putExtra("buttonIndex", getIntent().getIntExtra("buttonIndex", 0));
        result.putExtra("buttonIdUp", txtButtonIdUp.getText().toString());
        result.putExtra("buttonIdDown", txtButtonIdDown.getText().toString());
        result.putExtra("buttonIdLeft", txtButtonIdLeft.getText().toString());
        result.putExtra("buttonIdRight", txtButtonIdRight.getText().toString());
        setResult(RESULT_OK, result);
        finish();
    }
}
