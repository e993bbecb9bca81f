/*
 * Gives each test a freshly launched EditActivity and helpers that act as the user would. Each
 * helper ends by draining the main looper, so the UI has settled before any assertion. AsyncTask
 * work is diverted into the background list instead of running, so a test decides when it happens
 * by calling runBackground. Touches are given in the photo area's coordinates and translated to
 * window coordinates before dispatch.
 */
package com.dorneria.magazine.photo.editor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import util.TextStickerView;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts EditActivity as another app does (ACTION_EDIT with a photo's file URI) and drives it
 * through its views, menu and touch events.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class EditorHarness {

    protected EditActivity editor;
    // background work of AsyncTasks, run when the test says
    protected final List<Runnable> background = new ArrayList<>();

    @Before
    public void queueBackgroundWork() {
        // Runs before each test, so every task an activity starts, including those started during
        // open, is queued.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
    }

    /** A photo of 2 px black and white stripes. */
    protected static File photo(int width, int height) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < width; x++) {
            // x / 2 % 2 makes columns 0 and 1 black, columns 2 and 3 white, and so on.
            for (int y = 0; y < height; y++) bitmap.setPixel(x, y, x / 2 % 2 == 0 ? Color.BLACK : Color.WHITE);
        }
        // The file is named by its size, so photos of the same size overwrite one file in the
        // cache directory.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo" + width + "x" + height + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    protected EditActivity open(Intent intent) {
        // setup() takes the activity through creation until it is resumed and visible.
        editor = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        idle();
        return editor;
    }

    protected EditActivity open(int width, int height) throws IOException {
        return open(new Intent(Intent.ACTION_EDIT, Uri.fromFile(photo(width, height))));
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void runBackground() {
        while (!background.isEmpty()) background.remove(0).run();
        idle();
    }

    protected <T extends View> T view(int id) {
        return editor.findViewById(id);
    }

    protected void click(int id) {
        view(id).performClick();
        idle();
    }

    protected void menu(int id) {
        shadowOf(editor).clickMenuItem(id);
        idle();
    }

    /** Taps the item at that position of a list. */
    protected void pick(int listId, int position) {
        RecyclerView list = view(listId);
        // Works only for a position the list has laid out; findViewHolderForAdapterPosition gives
        // null for a position off screen.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    /** Ends a drag on the slider at that value. */
    protected void drag(int value) {
        SeekBar slider = view(R.id.sbslider);
        slider.setProgress(value);
        // setProgress doesn't end a drag, so the stop callback is called directly, as it would be
        // when the user lifts the finger.
        shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
        idle();
    }

    /** A touch event on the editor's window at a point of the photo area. */
    protected void touch(int action, float x, float y) {
        int[] origin = new int[2];
        view(R.id.rlphoto).getLocationInWindow(origin);
        // Down time, event time and meta state are 0. Adding rlphoto's window offset turns x and y
        // from photo-area coordinates into window coordinates.
        editor.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, origin[0] + x, origin[1] + y, 0));
        idle();
    }

    protected void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    protected List<TextStickerView> overlays() {
        List<TextStickerView> overlays = new ArrayList<>();
        ViewGroup photoLayout = view(R.id.rlphoto);
        for (int i = 0; i < photoLayout.getChildCount(); i++) {
            if (photoLayout.getChildAt(i) instanceof TextStickerView) overlays.add((TextStickerView) photoLayout.getChildAt(i));
        }
        return overlays;
    }

    /**
     * Renders the view, children included, into a fresh bitmap and reads one pixel, so it sees
     * what the view would draw on screen.
     */
    protected static int pixel(View view, int x, int y) {
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        return shot.getPixel(x, y);
    }
}
