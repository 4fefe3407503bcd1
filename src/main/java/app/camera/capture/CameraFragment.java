package app.camera.capture;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.model.list.ListItem;

import com.lanranex.main.ClsCam2AutoFitTextureView;
import com.synetra.R;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The photo screen: a preview of the camera, a shutter that saves a JPEG into the photos folder,
 * a button that turns to the other camera and one that switches to video. The host hears of each
 * through CameraFragmentListener.
 */
public class CameraFragment extends Fragment implements TextureView.SurfaceTextureListener {

    public interface CameraFragmentListener {
        void onPhotoCaptured(File file);

        void onImageData(byte[] bytes, int rowStride, int width, int height, int format, int rotation);

        void onOrientationChanged(int orientation);

        void onRotationChanged(int rotation);

        void onGalleryClick();

        void onSwitchMode();

        void onShutterClick();

        void onSecondaryClick();

        void onMediaSelected(ListItem item);
    }

    private Camera camera;
    private int cameraId = -1;
    private int facing = Camera.CameraInfo.CAMERA_FACING_BACK;
    private int rotation;
    private int sensorOrientation;
    private SurfaceTexture previewTexture;
    private OrientationEventListener orientationListener;
    private CameraFragmentListener listener;

    public static CameraFragment newInstance(String photosDir, CaseState scanFeatures, CaseState captureFeatures, String mode) {
        CameraFragment fragment = new CameraFragment();
        Bundle args = new Bundle();
        args.putString("photosDir", photosDir);
        args.putSerializable("ScanModeFeatures", scanFeatures);
        args.putSerializable("CaptureModeFeatures", captureFeatures);
        args.putString("defaultMode", mode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (CameraFragmentListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.camera_capture, container, false);
        ((ClsCam2AutoFitTextureView) view.findViewById(R.id.camera_preview)).setSurfaceTextureListener(this);
        view.findViewById(R.id.camera_shutter).setOnClickListener(v -> takePicture());
        view.findViewById(R.id.camera_switch).setOnClickListener(v -> switchCamera());
        view.findViewById(R.id.camera_video).setOnClickListener(v -> listener.onGalleryClick());
        orientationListener = new OrientationEventListener(requireContext()) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (orientation == ORIENTATION_UNKNOWN) {
                    return;
                }
                listener.onOrientationChanged(orientation);
                // The nearest quarter turn, as the JPEG's rotation wants it.
                int turned = ((orientation + 45) / 90 * 90) % 360;
                if (turned != rotation) {
                    rotation = turned;
                    listener.onRotationChanged(rotation);
                }
            }
        };
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        orientationListener.enable();
        openCamera();
    }

    @Override
    public void onPause() {
        orientationListener.disable();
        closeCamera();
        super.onPause();
    }

    /** Opens the first camera that faces the wanted way, or any camera when none does. */
    private void openCamera() {
        cameraId = -1;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (cameraId == -1 || info.facing == facing) {
                cameraId = id;
                sensorOrientation = info.orientation;
            }
        }
        if (cameraId == -1) {
            Toast.makeText(requireContext(), "No camera available", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            camera = Camera.open(cameraId);
            startPreview();
        } catch (RuntimeException e) {
            e.printStackTrace();
            camera = null;
        }
    }

    private void startPreview() {
        if (camera != null && previewTexture != null) {
            try {
                camera.setPreviewTexture(previewTexture);
                camera.startPreview();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void closeCamera() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    private void switchCamera() {
        facing = facing == Camera.CameraInfo.CAMERA_FACING_BACK ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        closeCamera();
        openCamera();
        listener.onSwitchMode();
    }

    private void takePicture() {
        listener.onShutterClick();
        if (camera == null) {
            return;
        }
        // The sensor's own turn, plus the device's for the back camera or less it for the front.
        Camera.Parameters parameters = camera.getParameters();
        parameters.setRotation(facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? (sensorOrientation - rotation + 360) % 360 : (sensorOrientation + rotation) % 360);
        camera.setParameters(parameters);
        camera.takePicture(null, null, (data, shot) -> {
            shot.startPreview();
            File file = new File(requireArguments().getString("photosDir"), "IMG_" + System.currentTimeMillis() + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(data);
                listener.onPhotoCaptured(file);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(requireContext(), "The photo could not be saved", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        previewTexture = surface;
        startPreview();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        previewTexture = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
