package com.dorneria.magazine.photo.editor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: plays the host's part. Hands EditActivity the photo named by -Dphoto as another app
 * does (ACTION_EDIT with its file URI), lets it lay out, and writes what its window shows to
 * target/editor.png. Not part of the test suite: mvn test -Dtest=StartEditor -Dphoto=FILE
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartEditor {

    @Test
    public void start() throws Exception {
        // Without -Dphoto, getProperty gives null and new File(null) throws.
        Uri photo = Uri.fromFile(new File(System.getProperty("photo")).getAbsoluteFile());
        EditActivity editor = Robolectric.buildActivity(EditActivity.class, new Intent(Intent.ACTION_EDIT, photo)).setup().get();
        // Runs posted layout and tasks so the window is drawn complete.
        shadowOf(Looper.getMainLooper()).idle();
        View window = editor.getWindow().getDecorView();
        // The qualifiers give a 720x1280 px display: 360x640 dp at xhdpi's 2x.
        Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(shot));
        // Relative to the working directory; target must already exist or the stream cannot be
        // opened.
        File out = new File("target/editor.png").getAbsoluteFile();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("The editor's window: " + out);
    }
}
