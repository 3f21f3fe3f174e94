// Replacement for the ImagePicker library (not served here): a small working version. It takes a
// photo with the device camera (or picks an image when not camera-only), crops it square if asked,
// saves it as a JPEG file in the app's cache and returns that file's Uri as the result data.
package com.github.dhaval2404.imagepicker;

import android.app.Activity;
import android.content.Intent;

public class ImagePicker {
    public static final int RESULT_ERROR = 64;
    static final String EXTRA_CAMERA_ONLY = "extra.camera_only";
    static final String EXTRA_CROP_SQUARE = "extra.crop_square";
    static final String EXTRA_ERROR = "extra.error";
    public static final Companion Companion = new Companion();

    public static final class Companion {
        public Builder with(Activity activity) {
            return new Builder(activity);
        }

        public String getError(Intent data) {
            String error = data != null ? data.getStringExtra(EXTRA_ERROR) : null;
            return error != null ? error : "Unknown Error!";
        }
    }

    public static final class Builder {
        private final Activity activity;
        private boolean cameraOnly, cropSquare;

        Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder cameraOnly() {
            cameraOnly = true;
            return this;
        }

        public Builder cropSquare() {
            cropSquare = true;
            return this;
        }

        public void start(int requestCode) {
            activity.startActivityForResult(new Intent(activity, ImagePickerActivity.class)
                    .putExtra(EXTRA_CAMERA_ONLY, cameraOnly).putExtra(EXTRA_CROP_SQUARE, cropSquare), requestCode);
        }
    }
}
