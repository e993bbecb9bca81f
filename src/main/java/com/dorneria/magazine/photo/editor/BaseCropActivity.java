/*
 * Gives subclasses a request for a single permission that first explains itself when Android
 * reports the user has declined it before. The answer arrives in the activity's usual
 * onRequestPermissionsResult under the given request code. If the user cancels the explanation, no
 * request is made, so no result is delivered.
 */
package com.dorneria.magazine.photo.editor;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

public class BaseCropActivity extends AppCompatActivity {

    /**
     * Asks for one permission. Where the system says a rationale should be shown, an alert with
     * the rationale comes first, and its OK asks.
     */
    protected void requestPermissions(final String permission, String rationale, final int requestCode) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            new AlertDialog.Builder(this)
                    .setMessage(rationale)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(BaseCropActivity.this, new String[]{permission}, requestCode);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        } else {
            // No rationale is due, as on a first request, so the system's permission prompt
            // follows directly.
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }
}
