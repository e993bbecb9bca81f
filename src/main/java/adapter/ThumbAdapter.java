/*
 * Shows each asset path as an ImageView whose bitmap is decoded at bind time through loadThumb.
 * Subclasses override loadThumb to reshape the thumbnail; EffectAdapter, for one, scales it to the
 * list's height. Each view fills the list's height and adjusts its width to the bitmap's aspect
 * ratio.
 */
package adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import bitmap.BitmapLoader;

/**
 * A horizontal list of thumbnails from assets; a tap hands over the item's asset path.
 */
public class ThumbAdapter extends ItemAdapter {

    public interface OnItemClickListener extends OnPickListener {
        void onItemClick(View view, String path);
    }

    public ThumbAdapter(String[] assetPaths, Context context) {
        super(assetPaths, context);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        setOnPickListener(listener);
    }

    protected Bitmap loadThumb(String assetPath) {
        // Halves the image until both sides are at most 256 px. The result is null when the asset
        // doesn't decode.
        return BitmapLoader.loadFromAsset(context, new int[]{256, 256}, assetPath);
    }

    @Override
    protected View createItemView(ViewGroup parent) {
        ImageView thumb = new ImageView(context);
        thumb.setAdjustViewBounds(true);
        thumb.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return thumb;
    }

    @Override
    protected void bind(View itemView, String assetPath) {
        ((ImageView) itemView).setImageBitmap(loadThumb(assetPath));
    }
}
