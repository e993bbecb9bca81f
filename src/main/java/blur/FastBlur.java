package blur;

import android.graphics.Bitmap;

/**
 * A box blur in two passes, across and down, each with a running sum over the pixels within the
 * radius (clamped at the edges).
 */
public class FastBlur {

    /**
     * A new, mutable bitmap holding the input blurred by the radius.
     */
    public static Bitmap blur(Bitmap input, int radius) {
        int width = input.getWidth();
        int height = input.getHeight();
        int[] pixels = new int[width * height];
        input.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] pass = new int[pixels.length];
        // Rows first: length is the width, step 1 between pixels, width between rows.
        boxBlur(pixels, pass, width, height, 1, width, radius);
        // Then columns, over the row pass: step width between pixels, 1 between columns. The
        // result lands back in pixels.
        boxBlur(pass, pixels, height, width, width, 1, radius);
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        output.setPixels(pixels, 0, width, 0, 0, width, height);
        return output;
    }

    /**
     * Blurs lines of length `length` (step between pixels `step`), `lines` of them (step between
     * lines `lineStep`), from `in` into `out`, each channel averaged over 2 * radius + 1 pixels.
     */
    private static void boxBlur(int[] in, int[] out, int length, int lines, int step, int lineStep, int radius) {
        // Radius 2 averages 5 pixels; radius 0 copies the input.
        int window = 2 * radius + 1;
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            int[] sum = new int[4];
            // Indices past either end repeat the end pixel, so edges weigh it more.
            for (int i = -radius; i <= radius; i++) {
                add(sum, in[base + clamp(i, length) * step], 1);
            }
            for (int i = 0; i < length; i++) {
                // Integer division truncates each channel; a channel's sum never exceeds 255 *
                // window.
                out[base + i * step] = (sum[0] / window) << 24 | (sum[1] / window) << 16
                        | (sum[2] / window) << 8 | (sum[3] / window);
                // Write first, then slide the window: add the pixel entering at i + radius + 1,
                // drop the one leaving at i - radius.
                add(sum, in[base + clamp(i + radius + 1, length) * step], 1);
                add(sum, in[base + clamp(i - radius, length) * step], -1);
            }
        }
    }

    private static void add(int[] sum, int pixel, int sign) {
        // Unsigned shift, because alpha holds the sign bit; a signed shift would make opaque alpha
        // negative.
        sum[0] += sign * (pixel >>> 24);
        sum[1] += sign * ((pixel >> 16) & 0xff);
        sum[2] += sign * ((pixel >> 8) & 0xff);
        sum[3] += sign * (pixel & 0xff);
    }

    private static int clamp(int index, int length) {
        return Math.max(0, Math.min(length - 1, index));
    }
}
