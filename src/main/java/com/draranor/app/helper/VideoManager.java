package com.draranor.app.helper;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.util.Log;
import android.widget.FrameLayout;

import com.draranor.app.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Helper class that deals with all video recording activity
 */
public class VideoManager {
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;
    private static final String TAG = "VideoManager";
    private boolean isRecording = false;
    private MediaRecorder mMediaRecorder;
    private Camera mCamera;
    private CameraPreview mPreview;
    private File outputFile;
    private Context context;
    private SettingHelper settingHelper;

    /**
     * Constructor called when initialize the object.
     * Used to open the camera and display a live preview.
     */
    public VideoManager(Activity activity) {
        // The base context is kept both for the preview and for the media scan after recording.
        context = activity.getBaseContext();
        settingHelper = new SettingHelper(context);

        try {
            // If no camera can be opened, mCamera stays null and the manager is inert: no preview
            // is added, and startRecording does nothing.
            mCamera = Camera.open();
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            e.printStackTrace();
        }

        if (mCamera != null) {
            mPreview = new CameraPreview(context, mCamera);
            FrameLayout preview = (FrameLayout) activity.findViewById(R.id.camera_preview);
            preview.addView(mPreview);
        }
    }

    /**
     * Starts recording video if enabled in the settings
     */
    public void startRecording() {
        // The isRecording guard ignores a second start while a recording runs.
        if (!isRecording) {
            if (settingHelper.isVideoRecord() && mCamera != null) {
                if (prepareVideoRecorder()) {
                    try {
                        mMediaRecorder.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    // The flag is set only after start succeeded, so cancel and end only ever stop
                    // a recorder that really started.
                    isRecording = true;
                    Log.d(TAG, "start record");
                }
            }
        }
    }

    /**
     * Method to cancel recording
     */
    public void cancelRecording() {
        if (isRecording) {
            if (mMediaRecorder != null && mCamera != null) {
                // stop recording and release media recorder
                try {
                    // stop() can throw if no data was recorded yet; catching it lets cancel still
                    // release the recorder and delete the file.
                    mMediaRecorder.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                releaseMediaRecorder();
                isRecording = false;

                // This stays false if the file was never written.
                boolean deleted = false;
                try {
                    deleted = outputFile.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Log.d(TAG, deleted ? "cancel record (and file deleted)" : "cancel record");
            }
        }
    }

    /**
     * Method to end the recording
     */
    public void endRecording() {
        if (isRecording) {
            if (mMediaRecorder != null && mCamera != null) {
                // stop recording and release media recorder
                try {
                    mMediaRecorder.stop();
                } catch (RuntimeException e) {
                    // Thrown when nothing was recorded yet; the file holds no video
                    outputFile.delete();
                }
                releaseMediaRecorder();
                isRecording = false;
                Log.d(TAG, "stop record");

                // add file to media storage gallery
                MediaScannerConnection.scanFile(context, new String[]{outputFile.getAbsolutePath()}, null, null);
            }
        }
    }

    /**
     * Builds a new file in the external storage location if the storage is mounted.
     * If the directory does not exist, it will be created.
     *
     * @param type int that presents the file type
     * @return <code>File</code> for the new media file, or <code>null</code> if not available
     */
    private static File getOutputMediaFile(int type) {
        /** Media storage must be mounted */
        if (!Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            return null;
        }

        /** Safe to use the directory if reached at this point. Check if file directory exists, if not create it */
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "WMRC");
        // exists() is checked first because mkdirs() also returns false for a directory that is
        // already there.
        if (!dir.exists() && !dir.mkdirs()) {
            Log.d(TAG, "failed to create directory");
            return null;
        }

        // The name has second resolution in the default time zone, so two videos started in the
        // same second get the same path.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File mediaFile;

        if (type == MEDIA_TYPE_IMAGE) {
            mediaFile = new File(dir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
        } else if (type == MEDIA_TYPE_VIDEO) {
            mediaFile = new File(dir.getPath() + File.separator + "VID_" + timeStamp + ".mp4");
        } else {
            // Any type other than image or video yields null.
            return null;
        }

        return mediaFile;
    }

    /**
     * Prepares and initialize the media recorder.
     *
     * @return <code>true</code> if succeeded, <code>false</code> if not
     */
    private boolean prepareVideoRecorder() {
        // Precondition: mCamera is non-null (startRecording checks it). If reopening fails,
        // mCamera stays null, and later start, end and release calls skip their work.
        mCamera.release();
        mCamera = null;
        try {
            mCamera = Camera.open();
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            e.printStackTrace();
        }
        if (mCamera == null) {
            return false;
        }

        mMediaRecorder = new MediaRecorder();

        // Step 1: Unlock and set camera to MediaRecorder
        try {
            // The camera must be unlocked before setCamera so that MediaRecorder can drive it.
            mCamera.unlock();
            mMediaRecorder.setCamera(mCamera);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            e.printStackTrace();
            releaseMediaRecorder();
            return false;
        }

        // Step 2: Set sources
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

        // Step 3: Set a CamcorderProfile
        if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_480P)) {
            mMediaRecorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_480P));
        } else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_LOW)) {
            mMediaRecorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_LOW));
        } else {
            releaseMediaRecorder();
            return false;
        }

        // Step 4: Set the output file
        outputFile = getOutputMediaFile(MEDIA_TYPE_VIDEO);
        if (outputFile == null) {
            Log.d(TAG, "Cannot open output file preparing MediaRecorder");
            releaseMediaRecorder();
            return false;
        }
        // The output file is set after the profile and before prepare(), as the MediaRecorder
        // states require.
        mMediaRecorder.setOutputFile(outputFile.toString());

        // Step 5: Set the preview output
        mMediaRecorder.setPreviewDisplay(mPreview.getHolder().getSurface());

        // Step 6: Prepare configured MediaRecorder
        try {
            mMediaRecorder.prepare();
            return true;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            Log.d(TAG, "IllegalStateException preparing MediaRecorder: " + e.getMessage());
            releaseMediaRecorder();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            Log.d(TAG, "IOException preparing MediaRecorder: " + e.getMessage());
            releaseMediaRecorder();
            return false;
        }
    }

    /**
     * Method used to release media recorder
     */
    private void releaseMediaRecorder() {
        if (mMediaRecorder != null) {
            // Besides releasing the recorder, this relocks the camera unlocked in Step 1, so
            // mCamera must still be open when it is called.
            mMediaRecorder.reset();
            mMediaRecorder.release();
            mMediaRecorder = null;
            mCamera.lock();
            Log.d(TAG, "releaseMediaRecorder");
        }
    }

    /**
     * Method to release camera
     */
    public void releaseCamera() {
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
            // The preview is detached from its surface holder so it gets no more surface events
            // for the released camera.
            mPreview.getHolder().removeCallback(mPreview);
            Log.d(TAG, "releaseCamera");
        }
    }

}
