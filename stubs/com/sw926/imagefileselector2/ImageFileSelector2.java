// Stand-in for com.sw926.imagefileselector2.ImageFileSelector2 (ImageFileSelector library, the app's "2" variant).
// That library is not served by the registry here; written from the calls the app makes.
package com.sw926.imagefileselector2;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.MimeTypeMap;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Lets the user pick an image and hands back a file path to it. selectImage opens a picker for
 * image/* content (ACTION_GET_CONTENT), selectImage2 the system document picker
 * (ACTION_OPEN_DOCUMENT); the fragment passes its results on to onActivityResult. A picked file://
 * image is handed back by its own path; a content:// image is copied into the app's files folder
 * (selected_images/) and that copy's path is handed back, so the path stays readable later.
 * Cancelling the picker calls nothing. The picker reads the image through the access the picker
 * grants, so no runtime permission is asked for.
 */
public class ImageFileSelector2 {

    private static final String STATE_REQUEST_CODE = "imageFileSelector2.requestCode";
    private static final String COPY_FOLDER = "selected_images";

    private final Context context;
    private Callback callback;
    /**
     * The request code of the pick under way; -1 when none.
     */
    private int requestCode = -1;

    public ImageFileSelector2(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void selectImage(Fragment fragment, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        this.requestCode = requestCode;
        fragment.startActivityForResult(Intent.createChooser(intent, null), requestCode);
    }

    public void selectImage2(Fragment fragment, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        this.requestCode = requestCode;
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Takes the picker's answer for the pick under way (other request codes are left alone) and
     * calls the callback with the image's file path, or with the error.
     */
    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        if (this.requestCode == -1 || requestCode != this.requestCode) {
            return;
        }
        this.requestCode = -1;
        if (resultCode != android.app.Activity.RESULT_OK) {
            return;
        }
        Uri uri = data == null ? null : data.getData();
        if (uri == null) {
            if (callback != null) {
                callback.onError(ErrorResult.NO_IMAGE);
            }
            return;
        }
        String path;
        try {
            path = toFilePath(context != null ? context : this.context, uri);
        } catch (IOException e) {
            path = null;
        }
        if (callback == null) {
            return;
        }
        if (path == null) {
            callback.onError(ErrorResult.READ_FAILED);
        } else {
            callback.onSuccess(path);
        }
    }

    private String toFilePath(Context context, Uri uri) throws IOException {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        ContentResolver resolver = context.getContentResolver();
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(resolver.getType(uri));
        File folder = new File(context.getFilesDir(), COPY_FOLDER);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            return null;
        }
        File copy = new File(folder, "image_" + System.currentTimeMillis()
                + (extension == null ? "" : "." + extension));
        InputStream in = resolver.openInputStream(uri);
        if (in == null) {
            return null;
        }
        try {
            OutputStream out = new FileOutputStream(copy);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        return copy.getAbsolutePath();
    }

    /**
     * Keeps the request code of a pick under way across the fragment being recreated.
     */
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(STATE_REQUEST_CODE, requestCode);
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            requestCode = savedInstanceState.getInt(STATE_REQUEST_CODE, -1);
        }
    }

    /**
     * No runtime permission is asked for (see the class comment), so there is no pick waiting on
     * one: the answer changes nothing.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public interface Callback {
        void onSuccess(String path);

        void onError(ErrorResult errorResult);
    }
}
