package adapter;

import android.content.Context;
import android.graphics.Bitmap;

import bitmap.BitmapUtils;

/**
 * The effects' thumbnails, each scaled to the list's height; a tap hands over its asset path.
 */
public class EffectAdapter extends ThumbAdapter {

    public interface OnItemClickListener extends ThumbAdapter.OnItemClickListener {
    }

    private final int height;

    public EffectAdapter(String[] assetPaths, Context context, int height) {
        super(assetPaths, context);
        this.height = height;
    }

    @Override
    protected Bitmap loadThumb(String assetPath) {
        Bitmap thumb = super.loadThumb(assetPath);
        // Multiplying before dividing keeps integer precision and the aspect ratio: a 256 x 128
        // thumb at height 100 becomes 100 * 256 / 128 = 200 px wide.
        return BitmapUtils.scale(thumb, height * thumb.getWidth() / thumb.getHeight(), height);
    }
}
