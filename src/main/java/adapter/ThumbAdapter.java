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
public class ThumbAdapter extends RecyclerView.Adapter<ThumbAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, String path);
    }

    private final String[] assetPaths;
    protected final Context context;
    private OnItemClickListener listener;

    public ThumbAdapter(String[] assetPaths, Context context) {
        this.assetPaths = assetPaths;
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    protected Bitmap loadThumb(String assetPath) {
        return BitmapLoader.loadFromAsset(context, new int[]{256, 256}, assetPath);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView thumb = new ImageView(context);
        thumb.setAdjustViewBounds(true);
        thumb.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new ViewHolder(thumb);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        ((ImageView) holder.itemView).setImageBitmap(loadThumb(assetPaths[position]));
        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) listener.onItemClick(v, assetPaths[holder.getAdapterPosition()]);
            }
        });
    }

    @Override
    public int getItemCount() {
        return assetPaths.length;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
