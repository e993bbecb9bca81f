/*
 * Checks what the editor shows right after it opens a photo, and how it closes. Each test opens
 * the editor with either a photo of a given size or a prepared intent. It then reads views by id,
 * Robolectric's toast, dialog and log shadows, or the activity's finishing flag. The ad test moves
 * the paused main looper's clock by hand, so it must check the dialog and the log both before and
 * after the delay.
 */
package com.dorneria.magazine.photo.editor;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;

import adapter.ThumbAdapter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OpenAndCloseTest extends EditorHarness {

    @Test
    public void opensPhotoScaledToScreenWidthWithTheFramesList() throws Exception {
        // The test screen is 320 px wide, as these assertions expect, so an 800×600 photo is
        // scaled by 320/800 = 0.4 and its height becomes 240. The filtered bitmap and the photo
        // layout must both end up at that size.
        open(800, 600);
        GPUImageView gpuView = view(R.id.gpuview);
        assertEquals(320, gpuView.getGPUImage().getBitmapWithFilterApplied().getWidth());
        assertEquals(240, gpuView.getGPUImage().getBitmapWithFilterApplied().getHeight());
        assertEquals(320, view(R.id.rlphoto).getWidth());
        assertEquals(240, view(R.id.rlphoto).getHeight());
        TextView title = view(R.id.toolbar_title);
        assertEquals("Edit photo", title.getText().toString());
        assertEquals(Color.WHITE, title.getCurrentTextColor());
        // With no extras, the toolbar gets this fixed background colour and white title text. The
        // next test shows that extras override both.
        assertEquals(0xFF263238, ((ColorDrawable) view(R.id.toolbar).getBackground()).getColor());
        RecyclerView list = view(R.id.rvselect);
        assertTrue(list.getAdapter() instanceof ThumbAdapter);
        // The frames list holds exactly two thumbnails, and SaveAndShareTest picks the second one
        // as a frame.
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(list.getChildAt(0).isShown());
    }

    @Test
    public void takesTitleAndColoursFromTheExtras() throws Exception {
        // The three extras are looked up by these exact keys. The widget colour goes to the
        // title's text and the toolbar colour goes to the bar's background.
        Intent intent = new Intent(Intent.ACTION_EDIT, Uri.fromFile(photo(200, 300)));
        intent.putExtra("com.yalantis.ucrop.UcropToolbarTitleText", "My photo");
        intent.putExtra("com.yalantis.ucrop.ToolbarColor", Color.BLUE);
        intent.putExtra("com.yalantis.ucrop.UcropToolbarWidgetColor", Color.YELLOW);
        open(intent);
        TextView title = view(R.id.toolbar_title);
        assertEquals("My photo", title.getText().toString());
        assertEquals(Color.YELLOW, title.getCurrentTextColor());
        assertEquals(Color.BLUE, ((ColorDrawable) view(R.id.toolbar).getBackground()).getColor());
    }

    @Test
    public void fileThatIsNotAnImageGivesAToast() throws Exception {
        // The name ends in .jpg but the content is text, so only decoding can reject it.
        File text = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.jpg");
        try (FileWriter writer = new FileWriter(text)) {
            writer.write("not a photo");
        }
        open(new Intent(Intent.ACTION_EDIT, Uri.fromFile(text)));
        // The toast text is compared word for word.
        assertEquals("Couldn't handle this image, It has large size!", ShadowToast.getTextOfLatestToast());
        // the editor has nothing to show, so it closes instead of waiting for touches
        assertTrue(editor.isFinishing());
    }

    @Test
    public void adsOnStartCloseTheDialogAndAskForTheFallbackAd() throws Exception {
        open(400, 300);
        // When open returns, the latest dialog shown is the ad progress dialog.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertEquals("Loading Ads..", shadowOf((ProgressDialog) loading).getMessage().toString());
        // the interstitial has reported its load error; the fallback waits 2 s
        assertTrue(loading.isShowing());
        // Nothing is logged under this tag before the delay, which shows the fallback ad has not
        // been asked for yet.
        assertTrue(ShadowLog.getLogsForTag("StartAppAd").isEmpty());
        // Moving the main looper forward by exactly 2000 ms runs the delayed fallback: the dialog
        // is dismissed and one log line appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertFalse(loading.isShowing());
        assertEquals(1, ShadowLog.getLogsForTag("StartAppAd").size());
    }

    @Test
    public void backAndTheCrossCloseTheEditor() throws Exception {
        open(400, 300);
        // A single ACTION_DOWN of the back key is enough to finish the editor.
        editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(editor.isFinishing());

        // A fresh open replaces the finished editor, so the second half of the test starts from a
        // new screen.
        open(400, 300);
        Toolbar toolbar = view(R.id.toolbar);
        // The cross is found by type, not by id: every ImageButton child of the toolbar is
        // clicked.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof ImageButton) child.performClick();
        }
        assertTrue(editor.isFinishing());
    }
}
