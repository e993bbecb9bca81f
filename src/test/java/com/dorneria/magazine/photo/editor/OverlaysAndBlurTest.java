/*
 * Drives the overlay and blur tools through taps, drags and list picks, and checks the results by
 * pixel colour, content rectangles and the overlay list. Overlays are TextStickerView objects.
 * Focus is read from isFocusable, and stacking order from the photo layout's last child. Handles
 * sit on the content rectangle's corners: close at top-left, edit at top-right, rotate at
 * bottom-left and resize at bottom-right. The blur runs as queued background work only when
 * runBackground is called, so touches made before that call arrive while it is still pending.
 */
package com.dorneria.magazine.photo.editor;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import adapter.ColorAdapter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import util.TextStickerView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class OverlaysAndBlurTest extends EditorHarness {

    /**
     * The photo layout holds the overlays, so its child order is the stacking order and pixels
     * read from it include them.
     */
    private ViewGroup photoLayout() {
        return view(R.id.rlphoto);
    }

    @Test
    public void stickersAddTheStickerOrTheSnapAtHalfTheScreenWidth() throws Exception {
        open(400, 300);
        click(R.id.icsnap);
        // stickers/thumb_snap_00001.png, stickers/thumb_sticker_00001.png
        pick(R.id.rvselect, 1);
        // The sticker is item 1 of the list but the first overlay added, so it is at index 0.
        TextStickerView sticker = overlays().get(0);
        assertEquals("stickers/thumb_sticker_00001.png", sticker.getTag());
        assertFalse(sticker.isColorable());
        Rect bounds = sticker.getContentRect();
        // An overlay is placed 160 px wide, half of the 320 px screen width.
        assertEquals(160, bounds.width());
        assertEquals(0xFFE53935, pixel(photoLayout(), bounds.centerX(), bounds.centerY()));
        // Picking item 0 adds the snap over the sticker, so the sticker's rectangle then shows the
        // snap's colour near its top.
        pick(R.id.rvselect, 0);
        assertEquals(2, overlays().size());
        // the snap is the thumb itself, a yellow disc with its word
        assertEquals(0xFFFDD835, pixel(photoLayout(), bounds.centerX(), bounds.top + 10));
    }

    @Test
    public void captionsAreColourableThroughTheEditHandle() throws Exception {
        open(400, 300);
        click(R.id.icabc);
        // Item 0 of the caption list adds an overlay that can be recoloured, unlike the sticker
        // above.
        pick(R.id.rvselect, 0);
        TextStickerView caption = overlays().get(0);
        assertTrue(caption.isColorable());
        Rect bounds = caption.getContentRect();
        // The caption is focused by the first tap before its top-right edit handle is tapped.
        tap(bounds.centerX(), bounds.centerY());
        assertTrue(caption.isFocusable());
        tap(bounds.right, bounds.top);
        RecyclerView list = view(R.id.rvselect);
        // The edit handle swaps the selection list to colours and keeps the caption focused, so
        // the next pick recolours this caption.
        assertTrue(list.getAdapter() instanceof ColorAdapter);
        assertTrue(caption.isFocusable());
        pick(R.id.rvselect, 2);
        // The pixel 6 px inside the caption's left edge must take swatch 2's colour.
        assertEquals(0xFFE60012, pixel(photoLayout(), bounds.left + 6, bounds.centerY()));
    }

    @Test
    public void overlaysFocusRaiseMoveResizeTurnAndClose() throws Exception {
        open(400, 300);
        click(R.id.icsnap);
        pick(R.id.rvselect, 1);
        pick(R.id.rvselect, 0);
        TextStickerView sticker = overlays().get(0);
        TextStickerView snap = overlays().get(1);
        // Both overlays start on the same rectangle, so start also locates the sticker for the
        // taps and drags that follow.
        Rect start = snap.getContentRect();
        // a tap focuses the overlay on top
        tap(start.centerX(), start.centerY());
        assertTrue(snap.isFocusable());
        assertFalse(sticker.isFocusable());
        // a drag moves it
        touch(MotionEvent.ACTION_DOWN, start.centerX(), start.centerY());
        touch(MotionEvent.ACTION_MOVE, start.centerX() + 60, start.centerY());
        touch(MotionEvent.ACTION_UP, start.centerX() + 60, start.centerY());
        // A 60 px horizontal drag shifts the content rectangle by exactly 60 px without resizing
        // it.
        assertEquals(start.left + 60, snap.getContentRect().left);
        // a tap on the one below focuses it and brings it to the front
        tap(start.left + 20, start.centerY());
        assertTrue(sticker.isFocusable());
        assertFalse(snap.isFocusable());
        // Focusing an overlay moves it to the last child of the photo layout, which is the front.
        assertSame(sticker, photoLayout().getChildAt(photoLayout().getChildCount() - 1));
        // the resize handle scales it
        touch(MotionEvent.ACTION_DOWN, start.right, start.bottom);
        touch(MotionEvent.ACTION_MOVE, start.right + 40, start.bottom + 40);
        touch(MotionEvent.ACTION_UP, start.right + 40, start.bottom + 40);
        Rect resized = sticker.getContentRect();
        assertEquals(start.centerX(), resized.centerX(), 1);
        assertEquals(160 * 1.5, resized.width(), 2);
        // the close handle removes it
        tap(resized.left, resized.top);
        assertEquals(1, overlays().size());
        // the rotate handle turns the other one
        tap(start.centerX() + 60, start.centerY());
        Rect moved = snap.getContentRect();
        // The drag starts on the bottom-left rotate handle. Only the resulting width is checked,
        // with 2 px of slack.
        touch(MotionEvent.ACTION_DOWN, moved.left, moved.bottom);
        touch(MotionEvent.ACTION_MOVE, moved.centerX(), moved.bottom + 113);
        touch(MotionEvent.ACTION_UP, moved.centerX(), moved.bottom + 113);
        assertEquals(226, snap.getContentRect().width(), 2);
        // a tap elsewhere unfocuses all
        tap(5, 5);
        assertFalse(snap.isFocusable());
    }

    @Test
    public void blurKeepsTheMaskAreaSharpAndDoneHandsItToTheGpuView() throws Exception {
        // A 320×240 photo needs no scaling, so view and bitmap coordinates coincide and (160, 120)
        // is the photo's centre.
        open(320, 240);
        GPUImageView gpuView = view(R.id.gpuview);
        Bitmap photo = gpuView.getGPUImage().getBitmapWithFilterApplied();
        click(R.id.icblur);
        ImageView blurImage = view(R.id.ivblur);
        assertEquals(View.VISIBLE, view(R.id.rlblur).getVisibility());
        // The blur screen first shows the very bitmap the GPU view holds, not a different one.
        assertSame(photo, ((BitmapDrawable) blurImage.getDrawable()).getBitmap());
        touch(MotionEvent.ACTION_DOWN, 160, 120);
        // a touch event while the blur runs is dropped
        touch(MotionEvent.ACTION_UP, 160, 120);
        // Exactly one queued task shows that the DOWN started the blur and the UP added no second
        // run.
        assertEquals(1, background.size());
        runBackground();
        Bitmap blurred = ((BitmapDrawable) blurImage.getDrawable()).getBitmap();
        // The touched pixel and its neighbour keep the photo's colours, so the sharp mask covers
        // at least that spot.
        assertEquals(photo.getPixel(160, 120), blurred.getPixel(160, 120));
        assertEquals(photo.getPixel(161, 120), blurred.getPixel(161, 120));
        // Away from the touch, the red channel at (10, 10) is only accepted within 60–200. The
        // value is kept to compare with the second blur.
        int grey = Color.red(blurred.getPixel(10, 10));
        assertTrue(grey > 60 && grey < 200);
        // Here menu_crop acts as done: it closes the blur panel and hands the blurred bitmap
        // itself to the GPU view.
        menu(R.id.menu_crop);
        assertEquals(View.GONE, view(R.id.rlblur).getVisibility());
        assertSame(blurred, gpuView.getGPUImage().getBitmapWithFilterApplied());

        // near the photo's corner the mask reaches past its edges
        click(R.id.icblur);
        // A touch 2 px from the bottom-right corner must still leave (300, 230), about 18 px away,
        // sharp.
        touch(MotionEvent.ACTION_DOWN, 318, 238);
        touch(MotionEvent.ACTION_UP, 318, 238);
        runBackground();
        Bitmap corner = ((BitmapDrawable) blurImage.getDrawable()).getBitmap();
        assertEquals(photo.getPixel(300, 230), corner.getPixel(300, 230));
        // Away from the touch, the second blur gives the same red value as the first.
        assertEquals(grey, Color.red(corner.getPixel(10, 10)));
        // Back discards this second blur. The GPU view still holds the result of the first done,
        // so only done commits a blur.
        editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, view(R.id.rlblur).getVisibility());
        assertSame(blurred, gpuView.getGPUImage().getBitmapWithFilterApplied());
        assertNotSame(blurred, ((BitmapDrawable) blurImage.getDrawable()).getBitmap());
    }
}
