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

    /** One decoding pass over a source with the given options. */
    private interface Decoder {
        /**
         * Called twice per load, the first time with inJustDecodeBounds, so each call must open
         * the source afresh.
         */
        Bitmap decode(BitmapFactory.Options options) throws IOException;
    }

    public static Bitmap loadFromFile(Context context, int[] maxSize, final String path) {
        return load(maxSize, options -> BitmapFactory.decodeFile(path, options));
    }

    public static Bitmap loadFromResource(final Context context, int[] maxSize, final int resId) {
        return load(maxSize, options -> BitmapFactory.decodeResource(context.getResources(), resId, options));
    }

    public static Bitmap loadFromAsset(final Context context, int[] maxSize, final String assetPath) {
        return load(maxSize, options -> {
            // A new stream for each pass, closed when the pass ends; a missing asset throws
            // IOException and the load gives null.
            try (InputStream in = context.getAssets().open(assetPath)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        });
    }

    /**
     * Reads the bounds first, then decodes with the sample size that fits maxSize; null when the
     * bounds show that the source isn't an image.
     */
    private static Bitmap load(int[] maxSize, Decoder decoder) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This pass only fills outWidth and outHeight, without allocating pixels.
            options.inJustDecodeBounds = true;
            decoder.decode(options);
            // A failed decode leaves the sizes non-positive, which covers missing files too.
            if (options.outWidth <= 0 || options.outHeight <= 0) return null;
            int sampleSize = 1;
            // maxSize[0] limits the width, maxSize[1] the height. 1500 x 400 into 1440 x 1440
            // gives 2; into 1440 x 100 gives 4, as 400 / 4 = 100 passes the strict test.
            while (options.outWidth / sampleSize > maxSize[0] || options.outHeight / sampleSize > maxSize[1]) {
                sampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            // BitmapFactory uses inSampleSize as a power of two, hence the doubling.
            options.inSampleSize = sampleSize;
            return decoder.decode(options);
        } catch (IOException e) {
            return null;
        }
    }
}
