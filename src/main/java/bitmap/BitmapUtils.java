package bitmap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

public class BitmapUtils {

    public static Bitmap scale(Bitmap bitmap, int width, int height) {
        // True turns on bilinear filtering while resizing.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * The mask-sized cut-out of source at (x, y): the source's pixels where the mask is opaque,
     * transparent elsewhere, and transparent where the mask reaches past the source's edges.
     */
    public static Bitmap applyMaskedBlur(Bitmap source, Bitmap mask, int x, int y) {
        Bitmap cutOut = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(cutOut);
        // The offset puts the source's point (x, y) at the cut-out's top left corner.
        canvas.drawBitmap(source, -x, -y, null);
        Paint maskPaint = new Paint();
        // DST_IN keeps what is already drawn and multiplies its alpha by the mask's, so
        // half-transparent mask pixels give half-transparent results; drawing the mask first would
        // leave nothing.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(mask, 0, 0, maskPaint);
        return cutOut;
    }
}
