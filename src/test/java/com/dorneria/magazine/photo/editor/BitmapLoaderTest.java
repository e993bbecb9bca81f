/*
 * Checks the sample sizes BitmapLoader picks for a 1500×400 striped photo and for an asset, and
 * checks that sources that can't be read give null.
 */
package com.dorneria.magazine.photo.editor;

import android.content.Context;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import bitmap.BitmapLoader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class BitmapLoaderTest extends EditorHarness {

    @Test
    public void subsamplesByPowersOfTwoToFitAndGivesNullForWhatIsNoImage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String path = photo(1500, 400).getPath();
        // At a 1440 limit, 1500 forces a sample size of 2, giving 750. At 1500×400 no halving is
        // needed. A 100 px height limit needs 400 / 4 = 100, so the width becomes 1500 / 4 = 375.
        assertEquals(750, BitmapLoader.loadFromFile(context, new int[]{1440, 1440}, path).getWidth());
        assertEquals(1500, BitmapLoader.loadFromFile(context, new int[]{1500, 400}, path).getWidth());
        assertEquals(375, BitmapLoader.loadFromFile(context, new int[]{1440, 100}, path).getWidth());
        assertEquals(160, BitmapLoader.loadFromAsset(context, new int[]{512, 512}, "frames/thumb_frame_00000.png").getWidth());
        assertNull(BitmapLoader.loadFromAsset(context, new int[]{512, 512}, "frames/none.png"));
        assertNull(BitmapLoader.loadFromFile(context, new int[]{512, 512}, path + ".missing"));
    }
}
