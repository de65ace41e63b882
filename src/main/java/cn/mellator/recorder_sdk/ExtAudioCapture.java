package cn.mellator.recorder_sdk;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.util.Arrays;

/**
 * Captures the microphone as 44.1 kHz mono 16-bit PCM on its own thread and hands each frame of
 * 1024 samples (2048 bytes) to the listener. Needs RECORD_AUDIO.
 */
public class ExtAudioCapture {
    private static final String TAG = "ExtAudioCapture";
    private static final int SAMPLE_RATE = 44100;
    private static final int CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO;
    private static final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
    private static final int FRAME_SIZE = 2048;

    public interface OnAudioFrameCapturedListener {
        void onAudioFrameCaptured(byte[] audioData);
    }

    private CaptureLoop mCaptureLoop;
    private OnAudioFrameCapturedListener mListener;

    public ExtAudioCapture() {
    }

    public void setOnAudioFrameCapturedListener(OnAudioFrameCapturedListener listener) {
        mListener = listener;
    }

    /**
     * Returns false if capture is already running or the microphone cannot be opened.
     */
    public boolean startCapture() {
        if (mCaptureLoop != null) {
            Log.e(TAG, "Capture already started");
            return false;
        }
        int minBufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL_CONFIG, AUDIO_FORMAT);
        if (minBufferSize == AudioRecord.ERROR_BAD_VALUE || minBufferSize == AudioRecord.ERROR) {
            Log.e(TAG, "Invalid audio parameters");
            return false;
        }
        AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, CHANNEL_CONFIG,
                AUDIO_FORMAT, Math.max(minBufferSize, FRAME_SIZE) * 4);
        if (audioRecord.getState() == AudioRecord.STATE_UNINITIALIZED) {
            Log.e(TAG, "AudioRecord initialize fail");
            audioRecord.release();
            return false;
        }
        audioRecord.startRecording();
        mCaptureLoop = new CaptureLoop(audioRecord);
        new Thread(mCaptureLoop, TAG).start();
        Log.d(TAG, "Start audio capture success");
        return true;
    }

    /**
     * Tells the capture thread to end; it releases the microphone after its current read. It does
     * not wait, since the listener may be waiting on a lock that the caller holds.
     */
    public void stopCapture() {
        if (mCaptureLoop == null) {
            return;
        }
        mCaptureLoop.exit = true;
        mCaptureLoop = null;
        Log.d(TAG, "Stop audio capture");
    }

    private class CaptureLoop implements Runnable {
        private final AudioRecord audioRecord;
        private volatile boolean exit = false;

        CaptureLoop(AudioRecord audioRecord) {
            this.audioRecord = audioRecord;
        }

        @Override
        public void run() {
            try {
                while (!exit) {
                    byte[] buffer = new byte[FRAME_SIZE];
                    int ret = audioRecord.read(buffer, 0, FRAME_SIZE);
                    if (ret < 0) {
                        Log.e(TAG, "AudioRecord read error: " + ret);
                        break;
                    }
                    OnAudioFrameCapturedListener listener = mListener;
                    if (ret > 0 && listener != null && !exit) {
                        listener.onAudioFrameCaptured(ret == FRAME_SIZE ? buffer : Arrays.copyOf(buffer, ret));
                    }
                }
            } finally {
                audioRecord.stop();
                audioRecord.release();
            }
        }
    }
}
