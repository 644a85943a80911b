/*
 * The scan screen shows the scanner under the bottom menu's scan item and asks for the camera
 * permission if it is not yet granted.
 */
package rd.marqer.activities;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import rd.marqer.R;
import rd.marqer.ui.BottomMenu;
import rd.marqer.ui.scan.ScanFragment;

public class ScanActivity extends BottomMenu {

    /**
     * The number only ties this request to its result below.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 201;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The scanner is shown before the permission is known; a later grant replaces it with a
        // new one.
        showMenuScreen(R.id.navigation_scan, new ScanFragment());
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
        }
    }

    // The camera's permission, asked for here or by the scanner (with this activity): once granted, a new scanner starts it
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is read, since one permission is asked for; a denial or another
        // request code leaves the shown scanner as it is.
        if (requestCode == REQUEST_CAMERA_PERMISSION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            showFragment(new ScanFragment());
        }
    }
}
