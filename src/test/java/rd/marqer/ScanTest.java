package rd.marqer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.SparseArray;
import android.widget.TextView;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

import rd.marqer.activities.ObjectActivity;
import rd.marqer.activities.ScanActivity;
import rd.marqer.entity.ObjectsDetail;
import rd.marqer.ui.scan.ScanFragment;

public class ScanTest extends AppDriver {

    // Plays the camera: hands the detector's processor a frame's detections holding one QR code
    @SuppressWarnings("unchecked")
    static void detect(ScanActivity screen, String qrCode) throws Exception {
        ScanFragment fragment = (ScanFragment) screen.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        Field detectorField = ScanFragment.class.getDeclaredField("barcodeDetector");
        detectorField.setAccessible(true);
        Object detector = detectorField.get(fragment);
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

    @Test
    public void aScannedCodeOpensItsObject() throws Exception {
        signIn();
        ObjectsDetail object = createObjects().get(0);
        ActivityController<ScanActivity> controller = Robolectric.buildActivity(ScanActivity.class).setup();
        controller.pause().resume();
        ScanActivity screen = controller.get();
        TextView name = screen.findViewById(R.id.scanned_object_name);
        TextView code = screen.findViewById(R.id.scanned_object_code);

        detect(screen, "~zzzzz");
        await(() -> "Не найден".equals(code.getText().toString()));
        assertEquals("~zzzzz", name.getText().toString());

        detect(screen, "marqer:" + object.getCode());
        await(() -> object.getName().equals(name.getText().toString()));
        assertEquals(object.getCode(), code.getText().toString());
        assertTrue(screen.findViewById(R.id.btnAction).isEnabled());
        screen.findViewById(R.id.btnAction).performClick();
        ObjectActivity opened = next(screen);
        assertEquals(object.getName(), opened.getTitle().toString());
    }
}
