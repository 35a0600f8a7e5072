package com.calvetix.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.calvetix.business.facade.impl.AioFacadeImple;
import com.calvetix.common.util.HelperUtil;
import com.calvetix.common.util.LogUtil;
import com.calvetix.ui.base.BaseActivity;
import com.networkutilities.bean.FileBean;
import com.networkutilities.exceptions.AioIntegrationException;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;

import yuku.filechooser.FileChooserActivity;
import yuku.filechooser.FileChooserConfig;

/**
 * Sends a file picked on the phone to the connected PC through the connection's file transfer.
 */
public class FileManagerActivity extends BaseActivity implements View.OnClickListener {

    private static final int REQCODE_PICK_FILE = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button btnPick = new Button(this);
        btnPick.setText("Send a file to the PC");
        btnPick.setOnClickListener(this);
        setContentView(btnPick);
        getSupportActionBar().setTitle("File manager");
    }

    @Override
    public void onClick(View view) {
        FileChooserConfig config = new FileChooserConfig();
        config.mode = FileChooserConfig.Mode.Open;
        config.initialDir = Environment.getExternalStorageDirectory().getAbsolutePath();
        config.title = "Send a file";
        startActivityForResult(FileChooserActivity.createIntent(this, config), REQCODE_PICK_FILE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQCODE_PICK_FILE || resultCode != RESULT_OK) {
            return;
        }
        File file = new File(FileChooserActivity.obtainResult(data).firstFilename);
        try {
            AioFacadeImple.getInstanse().send(new FileBean(file.getName(), FileUtils.readFileToByteArray(file)));
            Toast.makeText(this, file.getName() + " sent to the PC", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            HelperUtil.showExceptionMessageString("Can't read " + file.getName(), this);
        } catch (AioIntegrationException e) {
            LogUtil.e(e);
            HelperUtil.showExceptionMessageString("Please connect to a remote PC first", this);
        }
    }
}
