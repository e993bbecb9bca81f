package adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Colour swatches, square at the list's height; a tap hands over the "#rrggbb" string.
 */
public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ViewHolder> {

    public interface OnColorClickListener {
        void onItemClick(View view, String color);
    }

    private final String[] colors;
    private final Context context;
    private final int size;
    private OnColorClickListener listener;

    public ColorAdapter(String[] colors, Context context, int height) {
        this.colors = colors;
        this.context = context;
        this.size = height;
    }

    public void setOnColorClickListener(OnColorClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View swatch = new View(context);
        swatch.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        return new ViewHolder(swatch);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.itemView.setBackgroundColor(Color.parseColor(colors[position]));
        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) listener.onItemClick(v, colors[holder.getAdapterPosition()]);
            }
        });
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
