/*
 * Exercises the text tool: typing, the font and colour lists, the alignment and shadow toggles,
 * and committing, cancelling or re-editing a text overlay. The preview TextView mirrors each
 * choice. Done (menu_crop) turns the text into a TextStickerView whose getters record its text,
 * colour, font, alignment and shadow. A double tap or the edit handle reopens an overlay on the
 * photo for editing, and the edit updates that same object.
 */
package com.dorneria.magazine.photo.editor;

import android.graphics.Rect;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import adapter.ColorSwatchAdapter;
import adapter.FontAdapter;
import util.TextStickerView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class TextToolTest extends EditorHarness {

    private TextView preview() {
        return view(R.id.afltext);
    }

    private int alignment() {
        // Only the horizontal bits of the gravity are compared, so the vertical part of the
        // preview's gravity does not matter.
        return preview().getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK;
    }

    private void type(String text) {
        ((EditText) view(R.id.edtext)).setText(text);
        // Idling lets the preview pick up the typed text before it is read.
        idle();
    }

    @Test
    public void addsTextWithItsFontColourAlignmentAndShadow() throws Exception {
        open(400, 300);
        click(R.id.ictext);
        assertEquals(View.VISIBLE, view(R.id.rltext).getVisibility());
        // A new text starts with an empty field.
        assertEquals("", ((EditText) view(R.id.edtext)).getText().toString());
        type("Hi");
        assertEquals("Hi", preview().getText().toString());

        click(R.id.ivchangefont);
        RecyclerView list = view(R.id.rvtext);
        assertTrue(list.getAdapter() instanceof FontAdapter);
        // fonts/DejaVuSans.ttf, DejaVuSansMono.ttf, DejaVuSerif.ttf, Roboto-Light.ttf
        android.graphics.Typeface before = preview().getTypeface();
        // Item 1 is DejaVuSansMono.ttf, the font the overlay records below.
        pick(R.id.rvtext, 1);
        assertNotEquals(before, preview().getTypeface());
        // The colour button swaps the same rvtext list over to swatches.
        click(R.id.ivchangecolor);
        assertTrue(list.getAdapter() instanceof ColorSwatchAdapter);
        pick(R.id.rvtext, 2);
        // Swatch 2 is 0xFFE60012, which the overlay stores as the lowercase string #e60012 without
        // alpha.
        assertEquals(0xFFE60012, preview().getCurrentTextColor());

        // Alignment cycles left, right, centre. The fourth click leaves it at left, which the
        // overlay records as 2.
        click(R.id.ivalign);
        assertEquals(Gravity.LEFT, alignment());
        click(R.id.ivalign);
        assertEquals(Gravity.RIGHT, alignment());
        click(R.id.ivalign);
        assertEquals(Gravity.CENTER_HORIZONTAL, alignment());
        click(R.id.ivalign);
        // The shadow toggles between radius 1.6 and 0. The third click turns it back on, which the
        // overlay records as circle 1.
        click(R.id.ivcircle);
        assertEquals(1.6F, preview().getShadowRadius(), 1e-5);
        click(R.id.ivcircle);
        assertEquals(0F, preview().getShadowRadius(), 1e-5);
        click(R.id.ivcircle);

        menu(R.id.menu_crop);
        assertEquals(View.GONE, view(R.id.rltext).getVisibility());
        TextStickerView text = overlays().get(0);
        assertEquals("Hi", text.getText());
        assertEquals("#e60012", text.getColor());
        assertEquals("fonts/DejaVuSansMono.ttf", text.getFont());
        assertEquals(2, text.getAlign());
        assertEquals(1, text.getCircle());
        // A non-empty content rectangle shows the text was measured when it was placed.
        assertTrue(text.getContentRect().width() > 0);
    }

    @Test
    public void emptyTextAddsNothingAndBackCancels() throws Exception {
        open(400, 300);
        click(R.id.ictext);
        // Done with an empty field closes the panel without adding an overlay, as the count of 0
        // further down confirms.
        menu(R.id.menu_crop);
        assertEquals(View.GONE, view(R.id.rltext).getVisibility());
        click(R.id.ictext);
        type("Gone");
        // Back while typing discards the text and restores the toolbar title.
        editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        assertEquals(View.GONE, view(R.id.rltext).getVisibility());
        assertEquals(0, overlays().size());
        assertEquals("Edit photo", ((TextView) view(R.id.toolbar_title)).getText().toString());
    }

    @Test
    public void aDoubleTapOrTheEditHandleEditsTheTextInPlace() throws Exception {
        open(400, 300);
        click(R.id.ictext);
        type("Hi");
        click(R.id.ivalign);
        menu(R.id.menu_crop);
        TextStickerView text = overlays().get(0);
        Rect bounds = text.getContentRect();

        // Two taps in a row count as a double tap and reopen the panel for this overlay with its
        // saved text.
        tap(bounds.centerX(), bounds.centerY());
        tap(bounds.centerX(), bounds.centerY());
        assertEquals(View.VISIBLE, view(R.id.rltext).getVisibility());
        assertEquals("Edit text", ((TextView) view(R.id.toolbar_title)).getText().toString());
        assertEquals("Hi", ((EditText) view(R.id.edtext)).getText().toString());
        // The panel restores the overlay's saved alignment, which is left after the single click
        // above.
        assertEquals(Gravity.LEFT, alignment());
        type("Yo");
        menu(R.id.menu_crop);
        // The edit updates the same TextStickerView instead of adding one. Its centre stays within
        // 1 px even though the text changed.
        assertEquals(1, overlays().size());
        assertEquals("Yo", text.getText());
        assertEquals(bounds.centerX(), text.getContentRect().centerX(), 1);

        // A single tap only focuses the overlay. The edit handle at the top-right of its new
        // rectangle then reopens the panel.
        tap(bounds.centerX(), bounds.centerY());
        Rect edited = text.getContentRect();
        tap(edited.right, edited.top);
        assertEquals(View.VISIBLE, view(R.id.rltext).getVisibility());
        assertEquals("Yo", preview().getText().toString());
        type("Ok");
        menu(R.id.menu_crop);
        assertEquals(1, overlays().size());
        assertEquals("Ok", text.getText());
    }
}
