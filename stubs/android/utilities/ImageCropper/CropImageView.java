// Stand-in for the image cropper library the app names utilities.ImageCropper (no registry serves it): the view showing the picture with its crop window, and the crop's result.
package utilities.ImageCropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.view.View;

public class CropImageView extends View {

    public enum Guidelines { OFF, ON_TOUCH, ON }

    // The cropped picture's address, or the error that stopped the crop.
    public static class CropResult {
        private final Uri uri;
        private final Exception error;

        CropResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }
    }

    private Bitmap picture;
    private int aspectX = 1;
    private int aspectY = 1;
    private Guidelines guidelines = Guidelines.ON_TOUCH;
    private final Paint frame = new Paint();
    private final Paint shade = new Paint();

    public CropImageView(Context context) {
        super(context);
        frame.setColor(Color.WHITE);
        frame.setStyle(Paint.Style.STROKE);
        frame.setStrokeWidth(3);
        shade.setColor(0x99000000);
    }

    void setup(Bitmap picture, int aspectX, int aspectY, Guidelines guidelines) {
        this.picture = picture;
        this.aspectX = aspectX;
        this.aspectY = aspectY;
        this.guidelines = guidelines;
        invalidate();
    }

    // The crop window in the picture's pixels: the largest of the aspect ratio, centred.
    Rect getCropRect() {
        int width = picture.getWidth();
        int height = picture.getHeight();
        if ((long) width * aspectY > (long) height * aspectX) {
            int cropWidth = (int) ((long) height * aspectX / aspectY);
            return new Rect((width - cropWidth) / 2, 0, (width + cropWidth) / 2, height);
        }
        int cropHeight = (int) ((long) width * aspectY / aspectX);
        return new Rect(0, (height - cropHeight) / 2, width, (height + cropHeight) / 2);
    }

    Bitmap getCroppedImage() {
        Rect crop = getCropRect();
        return Bitmap.createBitmap(picture, crop.left, crop.top, crop.width(), crop.height());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (picture == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float scale = Math.min((float) getWidth() / picture.getWidth(), (float) getHeight() / picture.getHeight());
        float left = (getWidth() - picture.getWidth() * scale) / 2;
        float top = (getHeight() - picture.getHeight() * scale) / 2;
        RectF shown = new RectF(left, top, left + picture.getWidth() * scale, top + picture.getHeight() * scale);
        canvas.drawBitmap(picture, null, shown, null);
        Rect crop = getCropRect();
        RectF window = new RectF(left + crop.left * scale, top + crop.top * scale, left + crop.right * scale, top + crop.bottom * scale);
        canvas.drawRect(shown.left, shown.top, shown.right, window.top, shade);
        canvas.drawRect(shown.left, window.bottom, shown.right, shown.bottom, shade);
        canvas.drawRect(shown.left, window.top, window.left, window.bottom, shade);
        canvas.drawRect(window.right, window.top, shown.right, window.bottom, shade);
        canvas.drawRect(window, frame);
        if (guidelines == Guidelines.ON) {
            for (int i = 1; i < 3; i++) {
                float x = window.left + window.width() * i / 3;
                float y = window.top + window.height() * i / 3;
                canvas.drawLine(x, window.top, x, window.bottom, frame);
                canvas.drawLine(window.left, y, window.right, y, frame);
            }
        }
    }
}
