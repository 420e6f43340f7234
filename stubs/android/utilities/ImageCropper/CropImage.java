// Stand-in for the image cropper library the app names utilities.ImageCropper (no registry serves it): CropImage.activity() builds the crop options and starts CropImageActivity, which picks a picture and crops it.
package utilities.ImageCropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

public class CropImage {

    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;
    static final String EXTRA_RESULT_URI = "CROP_IMAGE_EXTRA_RESULT_URI";
    static final String EXTRA_RESULT_ERROR = "CROP_IMAGE_EXTRA_RESULT_ERROR";

    // The cropper with the user choosing the picture.
    public static ActivityBuilder activity() {
        return new ActivityBuilder();
    }

    // What CropImageActivity answered: the cropped picture's address, or the error.
    public static CropImageView.CropResult getActivityResult(Intent data) {
        if (data == null) {
            return null;
        }
        return new CropImageView.CropResult((Uri) data.getParcelableExtra(EXTRA_RESULT_URI),
                (Exception) data.getSerializableExtra(EXTRA_RESULT_ERROR));
    }

    public static class ActivityBuilder {
        private final Intent options = new Intent();

        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            options.putExtra(CropImageActivity.GUIDELINES, guidelines.name());
            return this;
        }

        // The crop window's shape: width to height.
        public ActivityBuilder setAspectRatio(int x, int y) {
            options.putExtra(CropImageActivity.ASPECT_X, x).putExtra(CropImageActivity.ASPECT_Y, y);
            return this;
        }

        public ActivityBuilder setOutputCompressQuality(int quality) {
            options.putExtra(CropImageActivity.QUALITY, quality);
            return this;
        }

        public ActivityBuilder setOutputCompressFormat(Bitmap.CompressFormat format) {
            options.putExtra(CropImageActivity.FORMAT, format.name());
            return this;
        }

        // Answered to the activity's onActivityResult with CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        public void start(Activity activity) {
            activity.startActivityForResult(new Intent(options).setClass(activity, CropImageActivity.class),
                    CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }
}
