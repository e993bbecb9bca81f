package adapter;

import android.content.Context;
import android.view.View;

import util.DisplayUtils;

/**
 * The text panel's colour swatches; a tap hands over the "#rrggbb" string.
 */
public class ColorSwatchAdapter extends ColorAdapter {

    public interface OnSwatchClickListener extends OnPickListener {
        void onItemClick(View view, String color);
    }

    public ColorSwatchAdapter(String[] colors, Context context) {
        // Swatches are 40 dp squares whatever the list's height; at density 2.0 that is 80 px.
        super(colors, context, DisplayUtils.dpToPx(context, 40.0F));
    }

    public void setOnSwatchClickListener(OnSwatchClickListener listener) {
        setOnPickListener(listener);
    }
}
