package util;

import android.view.View;

public class ViewUtils {

    // the font of the toolbar title and of new text, in assets
    public static final String FONT_PATH = "fonts/DejaVuSans.ttf";
    // the folder under Pictures that saved photos go to
    public static final String SAVE_FOLDER = "PhotoEditor";

    /**
     * The view's left edge in its window, the frame of the activity's touch events.
     */
    public static int getViewX(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        // Index 0 holds x, index 1 y; each call asks the view afresh, so it follows layout
        // changes.
        return location[0];
    }

    /**
     * The view's top edge in its window, the frame of the activity's touch events.
     */
    public static int getViewY(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return location[1];
    }
}
