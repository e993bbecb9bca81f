/*
 * Covers the save that menu_crop triggers and the share screen it opens. saveWithFrame opens a
 * 400×300 photo, picks the second frame, saves, runs the background work and returns the next
 * started activity, or null if none started. The saved JPEG's path travels in the link_photo_es
 * extra, which the tests use to find the file and which the share screen reads. Storage state and
 * the write permission are set before each save, since the tests show that both change where and
 * whether it writes.
 */
package com.dorneria.magazine.photo.editor;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import com.dorneria.magazine.photo.editor.My_Activity.Activity.daniskaapps_ShareActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SaveAndShareTest extends EditorHarness {

    /**
     * This is the only permission these tests grant or deny. Request code 102 goes with it below.
     */
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    private void grantWrite() {
        // The grant must happen before the save. Without it, menu_crop asks for the permission
        // instead of saving.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
    }

    /** Opens a photo with a frame over it and saves it; the intent the editor started. */
    private Intent saveWithFrame() throws Exception {
        open(400, 300);
        // Item 1 of the two-item list is a frame, and the first test looks for its border in the
        // JPEG.
        pick(R.id.rvselect, 1);
        menu(R.id.menu_crop);
        runBackground();
        // getNextStartedActivity removes the entry it returns, so a later call will not see this
        // intent again.
        return shadowOf(editor).getNextStartedActivity();
    }

    @Test
    public void savesThePhotoAreaUnderPicturesAndOpensTheShareScreen() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        grantWrite();
        Intent share = saveWithFrame();
        // The share intent carries the file path as a plain string in this extra.
        String path = share.getStringExtra("link_photo_es");
        File saved = new File(path);
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Pictures/PhotoEditor"), saved.getParentFile());
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        // The name must be today's yyyyMMdd, then exactly 13 digits, then .jpg. The name itself is
        // the failure message.
        assertTrue(saved.getName(), saved.getName().matches(today + "\\d{13}\\.jpg"));
        Bitmap jpeg = BitmapFactory.decodeFile(path);
        // A 400×300 photo is shown at 320×240 (a scale of 0.8). The JPEG holds that on-screen
        // area, not the original pixel size.
        assertEquals(320, jpeg.getWidth());
        assertEquals(240, jpeg.getHeight());
        // the frame's border is in the picture (amber over black and white stripes)
        int border = jpeg.getPixel(160, 5);
        // Red and green are taken from the packed ARGB int by shifting and masking. Each may drift
        // up to 24 levels, since JPEG compression changes exact values.
        assertTrue(Integer.toHexString(border), Math.abs((border >> 16 & 0xff) - 0xFF) < 24 && Math.abs((border >> 8 & 0xff) - 0xC1) < 24);
        // The data URI is parsed from the raw path, so it has no file scheme.
        assertEquals(Uri.parse(path), share.getData());
        assertEquals(daniskaapps_ShareActivity.class.getName(), share.getComponent().getClassName());
        // The first insert registers the file with the media store by its path and JPEG type.
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(editor.getContentResolver()).getInsertStatements();
        ContentValues values = inserts.get(0).getContentValues();
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, inserts.get(0).getUri());
        assertEquals(path, values.getAsString(MediaStore.Images.Media.DATA));
        assertEquals("image/jpeg", values.getAsString(MediaStore.Images.Media.MIME_TYPE));
        assertTrue(editor.isFinishing());
    }

    @Test
    public void savesIntoTheFilesDirWhenStorageIsNotMounted() throws Exception {
        // With storage removed, the file goes to the app's private files directory under the same
        // folder name.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        grantWrite();
        String path = saveWithFrame().getStringExtra("link_photo_es");
        assertEquals(new File(editor.getFilesDir(), "PhotoEditor"), new File(path).getParentFile());
    }

    @Test
    public void asksForThePermissionWithItsRationaleAndSavesOnceGranted() throws Exception {
        open(400, 300);
        menu(R.id.menu_crop);
        // asked at once: the system's permission screen starts
        assertEquals(102, shadowOf(editor).getLastRequestedPermission().requestCode);
        assertNotNull(shadowOf(editor).getNextStartedActivity());
        // a denial changes nothing
        editor.onRequestPermissionsResult(102, new String[]{WRITE}, new int[]{PackageManager.PERMISSION_DENIED});
        runBackground();
        assertNull(shadowOf(editor).getNextStartedActivity());
        assertFalse(editor.isFinishing());

        // A fresh editor with the rationale flag set shows the dialog before making any request.
        open(400, 300);
        shadowOf(editor.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
        menu(R.id.menu_crop);
        Dialog rationale = ShadowDialog.getLatestDialog();
        assertEquals(editor.getString(R.string.permission_write_storage_rationale),
                ((TextView) rationale.findViewById(android.R.id.message)).getText().toString());
        // No request is made while the rationale dialog is up.
        assertNull(shadowOf(editor).getLastRequestedPermission());
        ((androidx.appcompat.app.AlertDialog) rationale).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Idling lets the positive button's click go on to make the request.
        idle();
        assertArrayEquals(new String[]{WRITE}, shadowOf(editor).getLastRequestedPermission().requestedPermissions);
        assertNotNull(shadowOf(editor).getNextStartedActivity());
        // The grant is made before the result is delivered, so the save that follows can write.
        grantWrite();
        editor.onRequestPermissionsResult(102, new String[]{WRITE}, new int[]{PackageManager.PERMISSION_GRANTED});
        runBackground();
        assertTrue(editor.isFinishing());
        // Earlier getNextStartedActivity calls already removed the permission screens, so this one
        // returns the share intent.
        assertTrue(new File(shadowOf(editor).getNextStartedActivity().getStringExtra("link_photo_es")).isFile());
    }

    @Test
    public void aFailedSaveShowsAToastAndTheEditorStays() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        grantWrite();
        File pictures = new File(Environment.getExternalStorageDirectory(), "Pictures");
        // The parent folder has to exist before the blocking file can be created in it.
        pictures.mkdirs();
        // a file where the save folder should be
        assertTrue(new File(pictures, "PhotoEditor").createNewFile());
        // The save folder cannot be made because a file holds its name. No share screen starts, so
        // the helper returns null.
        assertNull(saveWithFrame());
        assertEquals("Couldn't save photo, error", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
    }

    @Test
    public void theShareScreenShowsThePhotoAndSharesItAsAContentUri() throws Exception {
        grantWrite();
        Intent saved = saveWithFrame();
        // The share screen is built from the exact intent the editor started.
        daniskaapps_ShareActivity share = Robolectric.buildActivity(daniskaapps_ShareActivity.class, saved).setup().get();
        ImageView photo = share.findViewById(R.id.ivshare);
        // It shows the saved picture at its 320 px width.
        assertEquals(320, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
        share.findViewById(R.id.btshare).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        // The read grant lets the receiving app open the content URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // A content URI is handed out, not the file path. Reading it back must give as many bytes
        // as the file on disk.
        assertEquals("content", stream.getScheme());
        try (InputStream in = share.getContentResolver().openInputStream(stream)) {
            assertEquals(new File(saved.getStringExtra("link_photo_es")).length(), in.readAllBytes().length);
        }
    }
}
