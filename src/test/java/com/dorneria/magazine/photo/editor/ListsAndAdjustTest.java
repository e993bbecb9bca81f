/*
 * Drives the frame list, the effect list and the adjust sliders through the UI, then reads the
 * outcome from the views: the frame image, the title text, the GPU view's filter or filter group,
 * and the slider label. The numbers asserted fix how slider values map to filter parameters and
 * which filters the group keeps, so a change to those mappings shows up here.
 */
package com.dorneria.magazine.photo.editor;

import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import java.util.List;

import adapter.EffectAdapter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageHighlightShadowFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageWhiteBalanceFilter;
import util.PassthroughFilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ListsAndAdjustTest extends EditorHarness {

    private String title() {
        return ((TextView) view(R.id.toolbar_title)).getText().toString();
    }

    private List<GPUImageFilter> filters() {
        // Assumes the GPU view holds a filter group; with every adjustment neutral and no effect
        // picked, it holds a PassthroughFilter instead.
        return ((GPUImageFilterGroup) ((GPUImageView) view(R.id.gpuview)).getFilter()).getFilters();
    }

    @Test
    public void framesAreLaidOverThePhotoAndTakenAway() throws Exception {
        open(400, 300);
        click(R.id.icframe);
        assertEquals("Frames", title());
        ImageView frame = view(R.id.ivframe);
        pick(R.id.rvselect, 1);
        // Frame 1 is expected 720 px wide, not the photo's 400.
        assertEquals(720, ((BitmapDrawable) frame.getDrawable()).getBitmap().getWidth());
        pick(R.id.rvselect, 0);
        // Position 0 clears the frame: the drawable stays, but it holds no bitmap.
        assertNull(((BitmapDrawable) frame.getDrawable()).getBitmap());
        // while a panel is open the list ignores picks
        click(R.id.ictext);
        pick(R.id.rvselect, 1);
        assertNull(((BitmapDrawable) frame.getDrawable()).getBitmap());
    }

    @Test
    public void effectsPutALookupFilterOnTheGpuView() throws Exception {
        open(400, 300);
        click(R.id.iceffect);
        assertEquals("Effects", title());
        RecyclerView list = view(R.id.rvselect);
        assertTrue(list.getAdapter() instanceof EffectAdapter);
        ImageView thumb = (ImageView) list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(list.getHeight(), ((BitmapDrawable) thumb.getDrawable()).getBitmap().getHeight());
        pick(R.id.rvselect, 1);
        GPUImageLookupFilter lookup = (GPUImageLookupFilter) filters().get(0);
        // Picking effect 1 puts a lookup filter first in the group, with a bitmap 512 px wide.
        assertEquals(512, lookup.getBitmap().getWidth());
        pick(R.id.rvselect, 0);
        // Picking position 0 replaces the whole group with the passthrough filter.
        assertTrue(((GPUImageView) view(R.id.gpuview)).getFilter() instanceof PassthroughFilter);
    }

    @Test
    public void adjustSwitchesSlidersKeepsOnDoneAndRestoresOnBack() throws Exception {
        open(400, 300);
        click(R.id.icadjust);
        TextView label = view(R.id.tvslider);
        assertEquals(View.VISIBLE, view(R.id.rlslider).getVisibility());
        assertEquals("Exposure", title());
        assertEquals("0", label.getText().toString());
        int[] buttons = {R.id.ivchangecontrast, R.id.ivchangesharpen, R.id.ivchangehighlight, R.id.ivchangeshadow,
                R.id.ivchangetemperature, R.id.ivchangevignette, R.id.ivchangeexposure};
        String[] titles = {"Contrast", "Sharpen", "Highlight", "Shadow", "Temperature", "Vignette", "Exposure"};
        for (int i = 0; i < buttons.length; i++) {
            click(buttons[i]);
            assertEquals(titles[i], title());
            // Each slider is set to i + 1 in turn: contrast gets 1, sharpen 2, and so on, up to
            // exposure at 7.
            drag(i + 1);
        }
        click(R.id.ivchangecontrast);
        // Values survive switching between sliders: contrast reads back 1. Temperature was set to
        // 5 yet reads -1, so its label is shown relative to a midpoint rather than as the raw
        // value.
        assertEquals("1", label.getText().toString());
        click(R.id.ivchangetemperature);
        assertEquals("-1", label.getText().toString());
        // The crop menu item acts as done here: it closes the slider panel, restores the main
        // controls and the title, and keeps the adjustments.
        menu(R.id.menu_crop);
        assertEquals(View.GONE, view(R.id.rlslider).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.llcontrol).getVisibility());
        assertEquals("Edit photo", title());
        // Seven sliders were moved but the group holds six filters, because highlight and shadow
        // share one.
        assertEquals(6, filters().size());

        click(R.id.icadjust);
        click(R.id.ivchangecontrast);
        drag(0);
        // Setting contrast back to 0 removes its filter at once.
        assertEquals(5, filters().size());
        // Back undoes the changes made while the panel was open, which brings the contrast filter
        // back, and closes the panel.
        editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        assertEquals(6, filters().size());
        assertEquals(View.GONE, view(R.id.rlslider).getVisibility());

        click(R.id.icadjust);
        click(R.id.ivchangecontrast);
        assertEquals("1", label.getText().toString());
        drag(0);
        menu(android.R.id.home);
        assertEquals(6, filters().size());
    }

    @Test
    public void sliderValuesMapToTheFilters() throws Exception {
        open(400, 300);
        click(R.id.icadjust);
        drag(8);
        // Exposure 8 gives 0.8 and 4 gives 1.2. The drag to 6 afterwards is neutral, since
        // contrast is then the group's first filter; likewise each drag(0) that follows clears the
        // slider just tested.
        assertEquals(0.8F, ((GPUImageExposureFilter) filters().get(0)).getExposure(), 1e-5);
        drag(4);
        assertEquals(1.2F, ((GPUImageExposureFilter) filters().get(0)).getExposure(), 1e-5);
        drag(6);
        click(R.id.ivchangecontrast);
        drag(5);
        // Contrast 5 gives 1.5 and sharpen 3 gives 0.3: each step above 0 adds a tenth.
        assertEquals(1.5F, ((GPUImageContrastFilter) filters().get(0)).getContrast(), 1e-5);
        drag(0);
        click(R.id.ivchangesharpen);
        drag(3);
        assertEquals(0.3F, ((GPUImageSharpenFilter) filters().get(0)).getSharpness(), 1e-5);
        drag(0);
        click(R.id.ivchangetemperature);
        drag(0);
        // Temperature runs from 3800 at 0 to 7400 at 12, which is 300 per step.
        assertEquals(3800F, ((GPUImageWhiteBalanceFilter) filters().get(0)).getTemperature(), 1e-3);
        drag(12);
        assertEquals(7400F, ((GPUImageWhiteBalanceFilter) filters().get(0)).getTemperature(), 1e-3);
        drag(6);
        click(R.id.ivchangevignette);
        drag(12);
        assertEquals(0.88F, ((GPUImageVignetteFilter) filters().get(0)).getEnd(), 1e-5);
        drag(0);
        click(R.id.ivchangehighlight);
        drag(12);
        GPUImageHighlightShadowFilter shared = (GPUImageHighlightShadowFilter) filters().get(0);
        // Highlight and shadow share one filter; setting highlight leaves shadows at 0.
        assertEquals(0.04F, shared.getHighlights(), 1e-5);
        assertEquals(0F, shared.getShadows(), 1e-5);
        click(R.id.ivchangeshadow);
        drag(12);
        // The shadow drag updates the same shared filter instead of adding a second one, so the
        // highlight value survives.
        assertEquals(1, filters().size());
        shared = (GPUImageHighlightShadowFilter) filters().get(0);
        assertEquals(0.04F, shared.getHighlights(), 1e-5);
        assertEquals(0.96F, shared.getShadows(), 1e-5);
    }
}
