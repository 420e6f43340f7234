/*
 * Crops a Picasso bitmap to its centred square and paints it through a shader, either as a circle
 * or as the full square. It then strokes an accent-coloured border inset by half its width, so the
 * whole stroke stays inside the icon. key() encodes both settings, so Picasso's cache keeps icons
 * made with different settings apart.
 */
package garteto;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

// An icon for Picasso: the picture's centre square, cut to a circle or kept square, framed by a
// border of the given width in pixels in the accent colour.
public class IconTransformation implements Transformation {

    private final int borderWidth;
    private final boolean circle;

    public IconTransformation(int borderWidth, boolean circle) {
        this.borderWidth = borderWidth;
        this.circle = circle;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        // The side is the shorter edge: a 200x120 source gives a 120x120 icon.
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap icon = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(icon);
        Paint picture = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix centre = new Matrix();
        // Shifts the shader so the crop is centred: for 200x120 the picture moves left by 40 and
        // up by 0.
        centre.setTranslate(-(source.getWidth() - size) / 2f, -(source.getHeight() - size) / 2f);
        shader.setLocalMatrix(centre);
        picture.setShader(shader);
        Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
        border.setStyle(Paint.Style.STROKE);
        border.setStrokeWidth(borderWidth);
        border.setColor(ThemeUtils.accentColor());
        float half = size / 2f;
        // A stroke is centred on its path, so the path is pulled in by half the width; a 4px
        // border has its path at 2px and covers 0 to 4.
        float inset = borderWidth / 2f;
        if (circle) {
            canvas.drawCircle(half, half, half, picture);
            canvas.drawCircle(half, half, half - inset, border);
        } else {
            canvas.drawRect(0, 0, size, size, picture);
            canvas.drawRect(inset, inset, size - inset, size - inset, border);
        }
        // Picasso requires a transformation that returns a new bitmap to recycle the source.
        source.recycle();
        return icon;
    }

    @Override
    public String key() {
        return "icon(" + borderWidth + "," + circle + ")";
    }
}
