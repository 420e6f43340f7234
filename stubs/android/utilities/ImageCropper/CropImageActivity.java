// Stand-in for the image cropper library the app names utilities.ImageCropper (no registry serves it): the cropper's screen. It asks for a picture (gallery or camera), shows it with the crop window, and on CROP writes the window's part to a file in the cache and answers with its address.
package utilities.ImageCropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {

    static final String GUIDELINES = "guidelines";
    static final String ASPECT_X = "aspect_x";
    static final String ASPECT_Y = "aspect_y";
    static final String QUALITY = "quality";
    static final String FORMAT = "format";
    static final int PICK_IMAGE = 200;

    public CropImageView cropImageView;
    public Button cropButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cropImageView = new CropImageView(this);
        cropButton = new Button(this);
        cropButton.setText("CROP");
        cropButton.setEnabled(false);
        cropButton.setOnClickListener(v -> crop());
        LinearLayout screen = new LinearLayout(this);
        screen.setOrientation(LinearLayout.VERTICAL);
        screen.addView(cropImageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        screen.addView(cropButton);
        setContentView(screen);
        if (savedInstanceState == null) {
            Intent gallery = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
            Intent chooser = Intent.createChooser(gallery, "Select source")
                    .putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] {new Intent(MediaStore.ACTION_IMAGE_CAPTURE)});
            startActivityForResult(chooser, PICK_IMAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_IMAGE) {
            return;
        }
        if (resultCode != RESULT_OK || data == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        try {
            // The gallery answers with the picture's address, the camera with the picture.
            Bitmap picture = data.getData() != null
                    ? MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData())
                    : (Bitmap) data.getExtras().get("data");
            Intent options = getIntent();
            cropImageView.setup(picture, options.getIntExtra(ASPECT_X, 1), options.getIntExtra(ASPECT_Y, 1),
                    CropImageView.Guidelines.valueOf(options.hasExtra(GUIDELINES) ? options.getStringExtra(GUIDELINES) : "ON_TOUCH"));
            cropButton.setEnabled(true);
        } catch (Exception e) {
            answer(null, e);
        }
    }

    private void crop() {
        Intent options = getIntent();
        Bitmap.CompressFormat format = Bitmap.CompressFormat.valueOf(options.hasExtra(FORMAT) ? options.getStringExtra(FORMAT) : "JPEG");
        File file = new File(getCacheDir(), "cropped-" + System.currentTimeMillis() + (format == Bitmap.CompressFormat.PNG ? ".png" : ".jpg"));
        try (OutputStream out = new FileOutputStream(file)) {
            cropImageView.getCroppedImage().compress(format, options.getIntExtra(QUALITY, 90), out);
            answer(Uri.fromFile(file), null);
        } catch (Exception e) {
            answer(null, e);
        }
    }

    private void answer(Uri uri, Exception error) {
        Intent result = new Intent().putExtra(CropImage.EXTRA_RESULT_URI, uri).putExtra(CropImage.EXTRA_RESULT_ERROR, error);
        setResult(error == null ? RESULT_OK : CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, result);
        finish();
    }
}
