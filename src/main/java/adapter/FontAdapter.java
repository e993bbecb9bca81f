/*
 * Every row shows the same white "Abc" sample, and binding swaps in the typeface loaded from the
 * row's asset path. Rows wrap their text's width and fill the list's height. A pick reaches the
 * listener through ItemAdapter and carries the path, not the typeface.
 */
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
public class FontAdapter extends ItemAdapter {

    public interface OnFontClickListener extends OnPickListener {
        void onItemClick(View view, String fontPath);
    }

    public FontAdapter(String[] fontPaths, Context context) {
        super(fontPaths, context);
    }

    public void setOnFontClickListener(OnFontClickListener listener) {
        setOnPickListener(listener);
    }

    @Override
    protected View createItemView(ViewGroup parent) {
        TextView sample = new TextView(context);
        sample.setText("Abc");
        sample.setTextSize(20.0F);
        sample.setTextColor(0xffffffff);
        sample.setGravity(Gravity.CENTER);
        // The padding is in raw pixels, not dp, so the gap between samples shrinks on denser
        // screens.
        sample.setPadding(24, 0, 24, 0);
        sample.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return sample;
    }

    /**
     * Loads the font anew on every bind, including when a recycled view is rebound.
     */
    @Override
    protected void bind(View itemView, String fontPath) {
        ((TextView) itemView).setTypeface(Typeface.createFromAsset(context.getAssets(), fontPath));
    }
}
