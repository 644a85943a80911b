/*
 * Robolectric test of the scan screen: it registers a camera, grants the camera permission,
 * supplies the display surface and feeds QR results into the ScanFragment's barcode detector. It
 * then checks that an unknown code is reported as not found and that a known one shows the
 * object's name and code and opens it. The helpers read the fragment's private barcodeDetector and
 * cameraSource fields by reflection, so they depend on those field names and on the fragment
 * sitting in frame_container.
 */
package rd.marqer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.Camera;

import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;

import java.lang.reflect.Field;

import rd.marqer.activities.ObjectActivity;
import rd.marqer.activities.ScanActivity;
import rd.marqer.entity.ObjectsDetail;
import rd.marqer.ui.scan.ScanFragment;

public class ScanTest extends AppDriver {

    // Plays the camera: hands the detector's processor a frame's detections holding one QR code
    @SuppressWarnings("unchecked")
    static void detect(ScanActivity screen, String qrCode) throws Exception {
        // The fragment sitting in frame_container holds the detector.
        ScanFragment fragment = (ScanFragment) screen.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        Field detectorField = ScanFragment.class.getDeclaredField("barcodeDetector");
        detectorField.setAccessible(true);
        Object detector = detectorField.get(fragment);
        // The processor lives in a private field of Detector, so the declared fields are scanned
        // and each field of type Detector.Processor receives the same detections.
        for (Field field : Detector.class.getDeclaredFields()) {
            if (field.getType() == Detector.Processor.class) {
                field.setAccessible(true);
                Barcode barcode = new Barcode();
                barcode.displayValue = qrCode;
                SparseArray<Barcode> barcodes = new SparseArray<>();
                barcodes.put(0, barcode);
                ((Detector.Processor<Barcode>) field.get(detector)).receiveDetections(new Detector.Detections<>(barcodes, new Frame.Metadata(), true));
            }
        }
    }

    // Plays the display: a SurfaceView's surface is created once, when the view first shows
    static void createSurface(SurfaceView view) {
        // Each callback registered on the fake holder is told the surface exists, since the shadow
        // does not do it on its own.
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(view.getHolder());
        }
    }

    static CameraSource camera(ScanActivity screen) throws Exception {
        Field cameraField = ScanFragment.class.getDeclaredField("cameraSource");
        cameraField.setAccessible(true);
        return (CameraSource) cameraField.get(screen.getSupportFragmentManager().findFragmentById(R.id.frame_container));
    }

    @Test
    public void aScannedCodeOpensItsObject() throws Exception {
        signIn();
        ObjectsDetail object = createObjects().get(0);
        // A camera 0 is registered so that one can be opened under Robolectric.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ActivityController<ScanActivity> controller = Robolectric.buildActivity(ScanActivity.class).setup();
        ScanActivity screen = controller.get();
        SurfaceView first = screen.findViewById(R.id.surfaceView);
        createSurface(first);
        // With no permission granted yet, the camera source has no preview size.
        assertNull(camera(screen).getPreviewSize());
        // the user grants the camera in the dialog: it starts
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        // The permission result is replayed as granted, with the request code the activity asked
        // with.
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        screen.getSupportFragmentManager().executePendingTransactions();
        SurfaceView shown = screen.findViewById(R.id.surfaceView);
        // The grant may replace the fragment and with it the SurfaceView, and a new view needs its
        // own surface.
        if (shown != first) createSurface(shown);
        assertNotNull(camera(screen).getPreviewSize());

        // Pausing and resuming runs the activity's lifecycle once more before scanning starts.
        controller.pause().resume();
        TextView name = screen.findViewById(R.id.scanned_object_name);
        TextView code = screen.findViewById(R.id.scanned_object_code);

        // A code without the marqer: prefix is shown as the name, with Не найден in the code
        // field.
        detect(screen, "~zzzzz");
        await(() -> "Не найден".equals(code.getText().toString()));
        assertEquals("~zzzzz", name.getText().toString());

        // The marqer: prefix followed by an object's code finds that object.
        detect(screen, "marqer:" + object.getCode());
        await(() -> object.getName().equals(name.getText().toString()));
        assertEquals(object.getCode(), code.getText().toString());
        // Once an object is found, the action button is enabled and opens that object's screen.
        assertTrue(screen.findViewById(R.id.btnAction).isEnabled());
        screen.findViewById(R.id.btnAction).performClick();
        ObjectActivity opened = next(screen);
        assertEquals(object.getName(), opened.getTitle().toString());
    }
}
