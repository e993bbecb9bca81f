package adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Font samples, each in its own font; a tap hands over the font's asset path.
 */
public class FontAdapter extends RecyclerView.Adapter<FontAdapter.ViewHolder> {

    public interface OnFontClickListener {
        void onItemClick(View view, String fontPath);
    }

    private final String[] fontPaths;
    private final Context context;
    private OnFontClickListener listener;

    public FontAdapter(String[] fontPaths, Context context) {
        this.fontPaths = fontPaths;
        this.context = context;
    }

    public void setOnFontClickListener(OnFontClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView sample = new TextView(context);
        sample.setText("Abc");
        sample.setTextSize(20.0F);
        sample.setTextColor(0xffffffff);
        sample.setGravity(Gravity.CENTER);
        sample.setPadding(24, 0, 24, 0);
        sample.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new ViewHolder(sample);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        ((TextView) holder.itemView).setTypeface(Typeface.createFromAsset(context.getAssets(), fontPaths[position]));
        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) listener.onItemClick(v, fontPaths[holder.getAdapterPosition()]);
            }
        });
    }

    @Override
    public int getItemCount() {
        return fontPaths.length;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
