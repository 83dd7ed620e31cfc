// Stand-in for Matisse's MediaStoreCompat (obfuscated f.c.b_2, not served): asks the camera for a photo
// into a new file shared through the strategy's FileProvider.
package com.zhihu.matisse.f.c;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.zhihu.matisse.internal.entity.a_2;

import java.io.File;

public class b_2 {
    private final Activity activity;
    private a_2 captureStrategy;
    private Uri currentPhotoUri;
    private String currentPhotoPath;

    public b_2(Activity activity) {
        this.activity = activity;
    }

    /** setCaptureStrategy */
    public void a(a_2 strategy) {
        captureStrategy = strategy;
    }

    /** dispatchCaptureIntent */
    public void a(Context context, int requestCode) {
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (capture.resolveActivity(context.getPackageManager()) == null) {
            return;
        }
        File dir = captureStrategy.isPublic
                ? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                : context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File photo = new File(dir, "JPEG_" + System.currentTimeMillis() + ".jpg");
        currentPhotoPath = photo.getAbsolutePath();
        currentPhotoUri = FileProvider.getUriForFile(activity, captureStrategy.authority, photo);
        capture.putExtra(MediaStore.EXTRA_OUTPUT, currentPhotoUri);
        capture.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(capture, requestCode);
    }

    /** getCurrentPhotoUri */
    public Uri b() {
        return currentPhotoUri;
    }

    /** getCurrentPhotoPath */
    public String a() {
        return currentPhotoPath;
    }
}
