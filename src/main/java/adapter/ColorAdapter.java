/*
 * Builds plain square views and colours each one by parsing its item string with Color.parseColor,
 * so every item must be a colour string that method accepts. The side length is fixed when the
 * adapter is built and is used for every swatch. Taps reach the listener through ItemAdapter.
 */
package adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Colour swatches, square at the list's height; a tap hands over the "#rrggbb" string.
 */
public class ColorAdapter extends ItemAdapter {

    public interface OnColorClickListener extends OnPickListener {
        void onItemClick(View view, String color);
    }

    /**
     * Side of each swatch in pixels, used for both width and height.
     */
    private final int size;

    public ColorAdapter(String[] colors, Context context, int height) {
        super(colors, context);
        this.size = height;
    }

    public void setOnColorClickListener(OnColorClickListener listener) {
        setOnPickListener(listener);
    }

    @Override
    protected View createItemView(ViewGroup parent) {
        View swatch = new View(context);
        swatch.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        return swatch;
    }

    @Override
    protected void bind(View itemView, String color) {
        itemView.setBackgroundColor(Color.parseColor(color));
    }
}
