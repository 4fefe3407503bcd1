package app.camera.video;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.camera.NotificationSettings;

import com.lanranex.main.ClsCam2Activity;
import com.lanranex.main.ClsCam2AutoFitTextureView;
import com.synetra.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The video screen: the camera's picture recorded to an MP4 file in the given folder between two
 * taps of the record button, with sound unless the host's video settings turn it off. The host
 * hears of the saved file, and of the close button, through Camera2VideoFragInterface.
 */
public class Camera2VideoFragment extends Fragment implements TextureView.SurfaceTextureListener {

    public interface Camera2VideoFragInterface {
        void onVideoSaved(File file);

        void onCloseClicked();
    }

    private CameraDevice camera;
    private CameraCaptureSession session;
    private MediaRecorder recorder;
    private File videoFile;
    private SurfaceTexture previewTexture;
    private Button recordButton;
    private Camera2VideoFragInterface listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static Camera2VideoFragment newInstance(String videosDir, boolean returnResult) {
        Camera2VideoFragment fragment = new Camera2VideoFragment();
        Bundle args = new Bundle();
        args.putString("videosDir", videosDir);
        args.putBoolean("getResFromActivity", returnResult);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (Camera2VideoFragInterface) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.camera_video, container, false);
        ((ClsCam2AutoFitTextureView) view.findViewById(R.id.video_preview)).setSurfaceTextureListener(this);
        recordButton = view.findViewById(R.id.video_record);
        recordButton.setOnClickListener(v -> {
            if (recorder == null) {
                startRecording();
            } else {
                stopRecording();
            }
        });
        view.findViewById(R.id.video_close).setOnClickListener(v -> listener.onCloseClicked());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        openCamera();
    }

    @Override
    public void onPause() {
        if (recorder != null) {
            stopRecording();
        }
        closeCamera();
        super.onPause();
    }

    /** Opens the back camera, or the first camera when there is no back one. */
    private void openCamera() {
        CameraManager manager = (CameraManager) requireContext().getSystemService(Context.CAMERA_SERVICE);
        try {
            String[] ids = manager.getCameraIdList();
            if (ids.length == 0) {
                Toast.makeText(requireContext(), "No camera available", Toast.LENGTH_SHORT).show();
                return;
            }
            String chosen = ids[0];
            for (String id : ids) {
                Integer facing = manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
                if (facing != null && facing == CameraCharacteristics.LENS_FACING_BACK) {
                    chosen = id;
                    break;
                }
            }
            manager.openCamera(chosen, new CameraDevice.StateCallback() {
                @Override
                public void onOpened(CameraDevice device) {
                    camera = device;
                    startSession(null);
                }

                @Override
                public void onDisconnected(CameraDevice device) {
                    device.close();
                    camera = null;
                }

                @Override
                public void onError(CameraDevice device, int error) {
                    device.close();
                    camera = null;
                }
            }, handler);
        } catch (CameraAccessException | SecurityException e) {
            e.printStackTrace();
        }
    }

    private void closeCamera() {
        if (session != null) {
            session.close();
            session = null;
        }
        if (camera != null) {
            camera.close();
            camera = null;
        }
    }

    /** Streams the camera to the preview, and to the recorder's surface when one is given. */
    private void startSession(final Surface recording) {
        if (camera == null) {
            return;
        }
        final List<Surface> surfaces = new ArrayList<>();
        if (previewTexture != null) {
            surfaces.add(new Surface(previewTexture));
        }
        if (recording != null) {
            surfaces.add(recording);
        }
        if (surfaces.isEmpty()) {
            return;
        }
        try {
            if (session != null) {
                session.close();
            }
            camera.createCaptureSession(surfaces, new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession configured) {
                    session = configured;
                    try {
                        CaptureRequest.Builder request = camera.createCaptureRequest(
                                recording != null ? CameraDevice.TEMPLATE_RECORD : CameraDevice.TEMPLATE_PREVIEW);
                        for (Surface surface : surfaces) {
                            request.addTarget(surface);
                        }
                        session.setRepeatingRequest(request.build(), null, handler);
                        if (recording != null) {
                            recorder.start();
                            recordButton.setText("Stop");
                        }
                    } catch (CameraAccessException | IllegalStateException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession failed) {
                    Toast.makeText(requireContext(), "The camera could not start", Toast.LENGTH_SHORT).show();
                }
            }, handler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    private void startRecording() {
        if (camera == null) {
            return;
        }
        NotificationSettings features = ((ClsCam2Activity) requireActivity()).getVideoFeatures();
        videoFile = new File(requireArguments().getString("videosDir"), "VID_" + System.currentTimeMillis() + ".mp4");
        recorder = new MediaRecorder();
        try {
            if (features == null || features.isSound()) {
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            }
            recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setOutputFile(videoFile.getAbsolutePath());
            recorder.setVideoEncodingBitRate(10000000);
            recorder.setVideoFrameRate(30);
            recorder.setVideoSize(1280, 720);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            if (features == null || features.isSound()) {
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            }
            recorder.prepare();
            startSession(recorder.getSurface());
        } catch (Exception e) {
            e.printStackTrace();
            recorder.release();
            recorder = null;
            Toast.makeText(requireContext(), "The video could not start", Toast.LENGTH_SHORT).show();
        }
    }

    private void stopRecording() {
        boolean saved = true;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            e.printStackTrace();
            saved = false;
        }
        recorder.release();
        recorder = null;
        recordButton.setText("Record");
        startSession(null);
        if (!saved) {
            videoFile.delete();
            Toast.makeText(requireContext(), "The video could not be saved", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!requireArguments().getBoolean("getResFromActivity")) {
            Toast.makeText(requireContext(), "Video saved", Toast.LENGTH_SHORT).show();
        }
        listener.onVideoSaved(videoFile);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        previewTexture = surface;
        if (recorder == null) {
            startSession(null);
        }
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
