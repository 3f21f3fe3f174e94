// Replacement for the ImagePicker library (not served here): a small working version. It takes a
// photo with the device camera (or picks an image when not camera-only), crops it square if asked,
// saves it as a JPEG file in the app's cache and returns that file's Uri as the result data.
package com.github.dhaval2404.imagepicker;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class ImagePickerActivity extends Activity {
    private static final int RC_PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) return;
        Intent pick = getIntent().getBooleanExtra(ImagePicker.EXTRA_CAMERA_ONLY, false)
                ? new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                : new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        try {
            startActivityForResult(pick, RC_PICK);
        } catch (ActivityNotFoundException e) {
            fail("No app can take or pick an image");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        try {
            Bitmap bitmap = data.getData() != null ? read(data.getData()) : (Bitmap) data.getParcelableExtra("data");
            if (bitmap == null) throw new IllegalStateException("The image could not be read");
            if (getIntent().getBooleanExtra(ImagePicker.EXTRA_CROP_SQUARE, false)) {
                int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
                // The stub always cuts a fixed centre square with no user step. The ImagePicker
                // library instead opens an interactive crop screen (uCrop).
                bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
            }
            File file = new File(getCacheDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
            finish();
        } catch (Exception e) {
            fail(e.getMessage());
        }
    }

    private Bitmap read(Uri uri) throws Exception {
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    private void fail(String message) {
        setResult(ImagePicker.RESULT_ERROR, new Intent().putExtra(ImagePicker.EXTRA_ERROR, message));
        finish();
    }
}
