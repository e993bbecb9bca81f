/*
 * Takes the saved photo's file path from the intent and previews the photo decoded down to at most
 * 1440 px a side. The share button sends the full file through a chooser. The preview and the
 * share both read the same path field, so the file must still exist when the button is pressed.
 */
package com.dorneria.magazine.photo.editor.My_Activity.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.dorneria.magazine.photo.editor.R;

import java.io.File;

import bitmap.BitmapLoader;

/**
 * Shows the photo that EditActivity saved (path in the extra "link_photo_es") and shares it.
 */
public class daniskaapps_ShareActivity extends AppCompatActivity {

    private String photoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.daniskaapps_activity_share);
        photoPath = getIntent().getStringExtra("link_photo_es");
        ImageView photoImage = findViewById(R.id.ivshare);
        // loadFromFile gives null for a path it can't read, which leaves the image view empty
        // rather than failing.
        photoImage.setImageBitmap(BitmapLoader.loadFromFile(this, new int[]{1440, 1440}, photoPath));
        findViewById(R.id.btshare).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // a file URI can't leave the app on Android 7 and later: hand on a content URI
                Uri photoUri = FileProvider.getUriForFile(daniskaapps_ShareActivity.this,
                        getPackageName() + ".fileprovider", new File(photoPath));
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("image/jpeg");
                sendIntent.putExtra(Intent.EXTRA_STREAM, photoUri);
                // Without this grant the receiving app couldn't open the content URI.
                sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(sendIntent, getString(R.string.share)));
            }
        });
    }
}
