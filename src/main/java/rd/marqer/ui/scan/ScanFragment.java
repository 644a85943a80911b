/*
 * Scans QR codes with the camera, pulls an object code out of the decoded text, looks that code up
 * on the server for the current user, and shows the object's name and code. A button then opens
 * ObjectActivity with the object that was found. onResume builds the detector, the camera source
 * and the surface callback, and the camera starts once the surface exists. onPause removes that
 * callback and releases the camera, so each resume builds them again. Detections arrive in the
 * processor, which queues an asynchronous lookup; its callback fills objectsDetail, and the button
 * reads that field.
 */
package rd.marqer.ui.scan;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rd.marqer.App;
import rd.marqer.R;
import rd.marqer.activities.ObjectActivity;
import rd.marqer.entity.ObjectsDetail;
import rd.marqer.entity.UserDetails;
import rd.marqer.entity.serializable.SerializableObjectDetail;
import rd.marqer.services.Toaster;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ScanFragment extends Fragment {

    View view;
    TextView scannedObjectNameField;
    TextView scannedObjectCodeField;
    Button btnAction;
    /**
     * Set from the response body on every lookup response, so it can be null; the button does
     * nothing while it is null.
     */
    ObjectsDetail objectsDetail;

    SurfaceView surfaceView;
    private CameraSource cameraSource;
    private BarcodeDetector barcodeDetector;
    /**
     * Kept so that onPause can remove this exact callback instance; otherwise each resume would
     * add one more callback to the holder.
     */
    private SurfaceHolder.Callback surfaceCallback;
    private static final int REQUEST_CAMERA_PERMISSION = 201;
    /**
     * Raw display value of the last barcode decoded; it is overwritten on each detection.
     */
    String intentData = "";

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_scan, container, false);

        scannedObjectNameField = view.findViewById(R.id.scanned_object_name);
        scannedObjectCodeField = view.findViewById(R.id.scanned_object_code);
        surfaceView = view.findViewById(R.id.surfaceView);

        btnAction = view.findViewById(R.id.btnAction);

        // The object is wrapped in SerializableObjectDetail so it can travel as the Intent extra
        // "object".
        btnAction.setOnClickListener(v -> {
            if (objectsDetail != null) {
                SerializableObjectDetail serializableObjectDetail = new SerializableObjectDetail(objectsDetail);
                Intent intent = new Intent(view.getContext(), ObjectActivity.class);
                intent.putExtra("object", serializableObjectDetail);
                startActivity(intent);
            }
        });
        return view;
    }

    /**
     * Runs on every onResume because onPause releases the camera source, which cannot be started
     * again after release.
     */
    private void initialiseDetectorsAndSources() {
        // Only QR codes reach the processor below; other barcode formats are not reported.
        barcodeDetector = new BarcodeDetector.Builder(view.getContext())
                .setBarcodeFormats(Barcode.QR_CODE)
                .build();

        // The preview size is requested, not guaranteed; the camera may use another supported
        // size.
        cameraSource = new CameraSource.Builder(view.getContext(), barcodeDetector)
                .setRequestedPreviewSize(1920, 1080)
                .setAutoFocusEnabled(true)
                .build();

        surfaceView.getHolder().addCallback(surfaceCallback = new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                try {
                    // Without the camera permission the preview is not started here; the
                    // permission is only requested.
                    if (ActivityCompat.checkSelfPermission(view.getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        cameraSource.start(surfaceView.getHolder());
                    } else {
                        ActivityCompat.requestPermissions(getActivity(), new
                                String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
                    }
                } catch (IOException e) {
                    Toaster.showDanger(getContext(), e.getMessage());
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Stopping here only halts the preview; releasing the camera is left to onPause.
                cameraSource.stop();
            }
        });

        barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {
            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                final SparseArray<Barcode> barcodes = detections.getDetectedItems();
                if (barcodes.size() != 0) {
                    // Only the first detected barcode is used, even when several are in view.
                    intentData = barcodes.valueAt(0).displayValue;

                    // Object code: one or more '~' followed by five characters
                    Pattern pattern = Pattern.compile("~+.{5}");
                    // find() searches anywhere in the text and the ~+ part is greedy: for
                    // "ab~~12345xy" the match spans indexes 2 to 9, giving "~~12345".
                    Matcher matcher = pattern.matcher(intentData);
                    if (matcher.find()) {
                        String objectCode = intentData.substring(matcher.start(), matcher.end());

                        UserDetails user = App.getUser_2();
                        int userId = user.getId();

                        try {
                            // The request is queued, and its callback runs later, so the sleep
                            // below does not wait for the reply.
                            App.getApi().getUserObjectByCode(userId, objectCode).enqueue(new Callback<ObjectsDetail>() {
                                @Override
                                public void onResponse(@NonNull final Call<ObjectsDetail> call, @NonNull final Response<ObjectsDetail> response) {
                                    int responseCode = response.code();
                                    // Overwritten on every reply, so a later 404 replaces a
                                    // previously found object and leaves the button without an
                                    // object to open.
                                    objectsDetail = response.body();
                                    App.logToast(getContext(), "Ответ сервера: " + responseCode);
                                    // Only 200 fills both fields and enables the button; 404 shows
                                    // the scanned code as not found; other codes change only
                                    // objectsDetail.
                                    if (responseCode == 200) {
                                        scannedObjectNameField.setText(objectsDetail.getName());
                                        scannedObjectCodeField.setText(objectsDetail.getCode());
                                        btnAction.setEnabled(true);
                                    } else if (responseCode == 404) {
                                        scannedObjectNameField.setText(objectCode);
                                        scannedObjectCodeField.setText("Не найден");
                                    }
                                }

                                @Override
                                public void onFailure(@NonNull final Call<ObjectsDetail> call, @NonNull final Throwable t) {
                                    App.logToast(getContext(), t.getMessage());
                                    scannedObjectNameField.setText(R.string.fragment_scan_hint_text);
                                }
                            });
                        } catch (Exception e) {
                            // Covers failures thrown while building or queuing the call, before
                            // any callback exists.
                            App.logToast(getContext(), e.getMessage());
                            scannedObjectNameField.setText(R.string.fragment_scan_hint_text);
                        }

                        try {
                            // Blocks the thread that delivers detections for 2000 ms, so a QR code
                            // held in view is not looked up on every frame.
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                    } else {
                        // Text was decoded, but it contains no '~' run followed by five
                        // characters.
                        App.logToast(getContext(), getString(R.string.fragment_scan_error_camera_read));
                    }
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // The callback is removed before release so surface events no longer reach a released
        // camera.
        surfaceView.getHolder().removeCallback(surfaceCallback);
        cameraSource.release();
    }

    @Override
    public void onResume() {
        super.onResume();
        initialiseDetectorsAndSources();
    }
}
