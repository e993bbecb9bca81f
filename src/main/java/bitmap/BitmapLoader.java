package bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes bitmaps subsampled by powers of two until they fit maxSize (width, height). Each loader
 * gives null when its source can't be decoded.
 */
public class BitmapLoader {

    public static Bitmap loadFromFile(Context context, int[] maxSize, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (!fitToSize(options, maxSize)) return null;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap loadFromResource(Context context, int[] maxSize, int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resId, options);
        if (!fitToSize(options, maxSize)) return null;
        return BitmapFactory.decodeResource(context.getResources(), resId, options);
    }

    public static Bitmap loadFromAsset(Context context, int[] maxSize, String assetPath) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = context.getAssets().open(assetPath)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            if (!fitToSize(options, maxSize)) return null;
            try (InputStream in = context.getAssets().open(assetPath)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Turns bounds-only options into decoding options whose sample size fits maxSize; false when
     * the bounds show that the source isn't an image.
     */
    private static boolean fitToSize(BitmapFactory.Options options, int[] maxSize) {
        if (options.outWidth <= 0 || options.outHeight <= 0) return false;
        int sampleSize = 1;
        while (options.outWidth / sampleSize > maxSize[0] || options.outHeight / sampleSize > maxSize[1]) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return true;
    }
}
