/*
 * A SurfaceView that takes camera frames through an IFrameCallback, splits them into video and
 * audio, and plays both. Once the surface exists, surfaceCreated sets up an H.264 decoder that
 * renders onto it. onFrame ignores input until a frame with a given header arrives. After that,
 * video frames go into datalist, where processNext hands them one at a time to a DecodeTask, and
 * audio frames go to an AAC decoder whose PCM output PlayAudioThread writes to an AudioTrack
 * through mAudioQueue. initAudio must succeed before any audio is decoded, startPlayAudio must
 * follow it, and surfaceDestroyed releases both codecs and the track.
 */
package com.quamedex.recorder.view.h264;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.serenegiant.usb.IFrameCallback;
import com.tencent.mars.xlog.DFLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * Static, so the size is shared by every instance. surfaceCreated reads it, which means
     * setVideoSize must run before the surface is created to have any effect.
     */
    public static int ImageHeight = 1080;
    public static int ImageWidth = 1920;
    public static final int SET_PREVIEW_TEXT = 0;
    public static final int SET_RECORD_TEXT = 1;
    public static final String TAG = "UVCCameraPreview";
    private MediaCodec AudioCodec;
    private int buf_size;
    byte[] currentData;
    private int displayHeight;
    private int displayWidth;
    /**
     * Holds decoded PCM chunks between the audio decoder and PlayAudioThread. initAudio creates it
     * with room for 32 entries.
     */
    private ArrayBlockingQueue<byte[]> mAudioQueue;
    private AudioTrack mAudioTrack;
    private CompleteCallback mCompleteCallback;
    public MediaCodec mMediaCodec;
    private int mPrimePlaySize;
    private float rate;
    private Rect rect;
    private int video_type;
    protected Context context;
	private boolean mIsOpened;
    private boolean mIsPreview;
    private boolean mIsRecording;
    private boolean shouldStop;

    private SurfaceHolder holder;

    private int winWidth;
    private int winHeight;
    private Bitmap mBitmap;

    public boolean suspend;
    public String control;

    private int mCount;

    private int FRAME_RATE;

    private ConcurrentLinkedQueue<byte[]> mVideoQueue;

    public boolean isInitAudio;

    private ArrayBlockingQueue<byte[]> frameQueue;

    /**
     * Becomes true in onFrame on the first frame whose leading five bytes match the expected
     * header. Until then, every frame is dropped.
     */
    public boolean isReady;
    /**
     * Scratch space for the first five bytes of an incoming frame, used by the header check in
     * onFrame.
     */
    byte[] buff;
    int frameCounter;
    private int flag_cut;
    private boolean isInitVideo;
    private FileOutputStream fos;
    private boolean isSaveFile;
  
    public CameraPreview(Context context) {
        super(context);
        this.mIsOpened = false;
        this.mIsPreview = false;
        this.mIsRecording = false;
        this.shouldStop = false;
        this.winWidth = 0;
        this.winHeight = 0;
        this.mBitmap = null;
        this.suspend = false;
        this.control = "";
        this.mCount = 0;
        this.FRAME_RATE = 30;
        this.mVideoQueue = new ConcurrentLinkedQueue<>();
        this.isInitAudio = false;
        this.frameQueue = new ArrayBlockingQueue<>(30);
        this.isReady = false;
        this.buff = new byte[5];
        this.frameCounter = 0;
        this.flag_cut = 0;
        this.isInitVideo = false;
        this.fos = null;
        this.isSaveFile = false;
        this.isRuning=false;
        
        this.context = context;
        Log.d(TAG, "CameraPreview constructed");
        setFocusable(true);
        this.holder = getHolder();
        // Registering the callback ties the decoder's lifetime to the surface: it is configured in
        // surfaceCreated and released in surfaceDestroyed.
        this.holder.addCallback(this);
        this.holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mIsOpened = false;
        this.mIsPreview = false;
        this.mIsRecording = false;
        this.shouldStop = false;
        this.winWidth = 0;
        this.winHeight = 0;
        this.mBitmap = null;
        this.suspend = false;
        this.control = "";
        this.mCount = 0;
        this.FRAME_RATE = 30;
        this.mVideoQueue = new ConcurrentLinkedQueue<>();
        this.isInitAudio = false;
        this.frameQueue = new ArrayBlockingQueue<>(30);
        this.isReady = false;
        this.buff = new byte[5];
        this.frameCounter = 0;
        this.flag_cut = 0;
        this.isInitVideo = false;
        this.fos = null;
        this.isSaveFile = false;
        this.isRuning=false;
        
        this.context = context;
        Log.d(TAG, "CameraPreview constructed");
        setFocusable(true);
        this.holder = getHolder();
        this.holder.addCallback(this);
        this.holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    public int getFlag_cut() {
        return this.flag_cut;
    }

    public void setFlag_cut(int flag_cut) {
        this.flag_cut = flag_cut;
    }

    public boolean isInitVideo() {
        return this.isInitVideo;
    }

    public void setCompleteCallback(CompleteCallback completeCallback) {
        this.mCompleteCallback = completeCallback;
    }

    /**
     * Only the next surfaceCreated picks up the new size. Because the fields are static, it also
     * changes the size every other instance will use.
     */
    public void setVideoSize(int width, int height) {
        ImageHeight = height;
        ImageWidth = width;
    }

    // Frames starting with 0xFF 0xF1 0x6C are audio (1), everything else is video (0)
    private int frametype(byte[] data) {
        // A six-byte frame starting FF F1 6C returns 1. The same three bytes in a five-byte frame
        // return 0, because the length test fails first.
        if (data == null || data.length <= 5 || (data[0] & 255) != 255 || (data[1] & 255) != 241 || (data[2] & 255) != 108) {
            return 0;
        }
        return 1;
    }

    public IFrameCallback getIFrameCallback() {
        return this.mIFrameCallback;
    }

    /**
     * Appends rather than overwrites, by seeking to the current length first. For a 100-byte file
     * the new bytes start at offset 100. "rw" mode creates the file if it is absent.
     */
    public void createFile(String path, byte[] content) throws IOException {
        File f = new File(path);
        try (RandomAccessFile rw = new RandomAccessFile(path, "rw")) {
            rw.seek(f.length());
            rw.write(content);
        }
    }

    /**
     * Any previous decoder is released before a new one is created, so calling this again replaces
     * the decoder instead of leaking it. If creation throws, a toast is shown and isInitVideo
     * keeps its old value.
     */
    public void configure(Surface surface, int width, int height) {
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", width, height);
        format.getString("mime");
        try {
            if (this.mMediaCodec != null) {
                this.mMediaCodec.release();
            }
            this.mMediaCodec = MediaCodec.createDecoderByType("video/avc");
        } catch (IOException e) {
            Toast.makeText(getContext(), "初始化视频解码失败" + e.getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        format.setInteger("bitrate", 12582912);
        // The frame rate is added only below API 21.
        if (Build.VERSION.SDK_INT < 21) {
            format.setInteger("frame-rate", 30);
        }
        format.setInteger("i-frame-interval", 30);
        Log.e("aaa", "start configure");
        // Passing the surface makes the decoder render its output frames directly into this view.
        // No crypto is used, and flag 0 configures a decoder.
        this.mMediaCodec.configure(format, surface, null, 0);
        this.mMediaCodec.start();
        this.isInitVideo = true;
    }

    /**
     * Sets up 8000 Hz mono 16-bit playback, with a track buffer four times the minimum size. Any
     * exception returns false and leaves isInitAudio false, so onFrame skips audio. Fields
     * assigned before the failure keep their values.
     */
    public boolean initAudio() {
        try {
            this.mAudioQueue = new ArrayBlockingQueue<>(32);
            int minBufferSize = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
            this.buf_size = minBufferSize;
            this.mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, minBufferSize * 4, AudioTrack.MODE_STREAM);
            this.AudioCodec = MediaCodec.createDecoderByType("audio/mp4a-latm");
            MediaFormat format = new MediaFormat();
            format.setString("mime", "audio/mp4a-latm");
            format.setInteger("channel-count", 1);
            format.setInteger("sample-rate", 8000);
            format.setInteger("bitrate", 32768);
            // With is-adts set, each input frame is expected to carry its own ADTS header.
            format.setInteger("is-adts", 1);
            format.setInteger("aac-profile", 0);
            format.setByteBuffer("csd-0", ByteBuffer.wrap(new byte[]{21, -120}));
            this.AudioCodec.configure(format, null, null, 0);
            this.AudioCodec.start();
            this.mPrimePlaySize = this.buf_size * 2;
            this.isInitAudio = true;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Feeds one compressed audio frame to AudioCodec, then drains whatever decoded output is ready
     * into mAudioQueue.
     */
    public void OnEncodeAudio(byte[] data) {
        if (this.AudioCodec == null) {
            return;
        }
        try {
            ByteBuffer[] inputBuffers = this.AudioCodec.getInputBuffers();
            ByteBuffer[] outputBuffers = this.AudioCodec.getOutputBuffers();
            // With a zero timeout, a frame that arrives when no input buffer is free is dropped.
            int inputBufferIndex = this.AudioCodec.dequeueInputBuffer(0);
            if (inputBufferIndex >= 0) {
                ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
                ((Buffer) inputBuffer).clear();
                inputBuffer.put(data);
                // The frame is queued with presentation time 0 and flag value 1, which MediaCodec
                // defines as the key-frame flag.
                this.AudioCodec.queueInputBuffer(inputBufferIndex, 0, data.length, 0, 1);
            }
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            // The loop continues while the decoder returns a real buffer index and stops at the
            // first negative status code.
            for (int outputBufferIndex = this.AudioCodec.dequeueOutputBuffer(bufferInfo, 0); outputBufferIndex >= 0; outputBufferIndex = this.AudioCodec.dequeueOutputBuffer(bufferInfo, 0)) {
                ByteBuffer outputBuffer = outputBuffers[outputBufferIndex];
                ((Buffer) outputBuffer).position(0);
                byte[] outData = new byte[bufferInfo.size];
                Log.e("aaa", "buffer size=" + bufferInfo.size);
                outputBuffer.get(outData);
                // offer does not block. Once the queue holds 32 chunks, further decoded audio is
                // discarded until the player catches up.
                this.mAudioQueue.offer(outData);
                this.AudioCodec.releaseOutputBuffer(outputBufferIndex, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call starts another thread. Call this after initAudio, because the thread exits at once
     * if mAudioTrack is null.
     */
    public void startPlayAudio() {
        PlayAudioThread playMusicThread = new PlayAudioThread();
        playMusicThread.start();
    }

    public void setSaveFile(boolean saveFile) {
        this.isSaveFile = saveFile;
    }

    public void setVideo_type(int video_type) {
        this.video_type = video_type;
    }

    /**
     * Setting the field to null is what makes processNext and DecodeTask skip frames once the
     * surface is gone.
     */
    private void releaseMediaCodec() {
        if (this.mMediaCodec != null) {
            this.mMediaCodec.stop();
            this.mMediaCodec.release();
            this.mMediaCodec = null;
        }
    }

    /**
     * Setting mAudioTrack to null is the signal that ends PlayAudioThread's loop.
     */
    public void releaseAudio() {
        if (this.AudioCodec != null) {
            this.AudioCodec.stop();
            this.AudioCodec.release();
            this.AudioCodec = null;
        }
        if (this.mAudioTrack != null) {
            this.mAudioTrack.stop();
            this.mAudioTrack.release();
            this.mAudioTrack = null;
        }
    }

    /**
     * Runs on the camera's callback thread. It gates all input on the header check, then routes
     * each frame to video or audio decoding.
     */
    private IFrameCallback mIFrameCallback = new IFrameCallback() {
        public void onFrame(byte[] data) {
            if (data == null) {
                return;
            }
            try {
                // The header check runs only until isReady becomes true. Frames of five bytes or
                // fewer are never checked.
                if (!CameraPreview.this.isReady && data.length > 5) {
                    System.arraycopy(data, 0, CameraPreview.this.buff, 0, 5);
                    String type = Utils.bytes2HexString(CameraPreview.this.buff);
                    if (type != null && type.equals("0000000167")) {
                        CameraPreview.this.isReady = true;
                        if (CameraPreview.this.mCompleteCallback != null) {
                            // Fires once, at the switch to ready, so the listener learns that
                            // playable data has started.
                            CameraPreview.this.mCompleteCallback.onPlayComplete();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            int frameType = CameraPreview.this.frametype(data);
            if (CameraPreview.this.isReady) {
                try {
                	if(frameType == 0) {
                		CameraPreview.this.decodeFrame_WYD(data);
                	}else {
                		// Audio frames are dropped unless initAudio has succeeded.
                		if(CameraPreview.this.AudioCodec != null && CameraPreview.this.isInitAudio) {
                    		CameraPreview.this.OnEncodeAudio(data);
                    	}
                	}
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
    };
    
    private boolean isRuning;
    
    /**
     * Synchronous decode. It waits without limit for an input buffer, queues the whole frame with
     * time 0, then polls once without waiting and renders one output if one is ready.
     */
    private synchronized void decodeFrame(byte[] data) {
        if (this.mMediaCodec == null || data == null || data.length <= 0) {
            return;
        }
        try {
            ByteBuffer[] inputBuffers = this.mMediaCodec.getInputBuffers();
            int inputBufferIndex = this.mMediaCodec.dequeueInputBuffer(-1);
            if (inputBufferIndex >= 0 && inputBuffers != null && inputBuffers.length > inputBufferIndex) {
                ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
                ((Buffer) inputBuffer).clear();
                inputBuffer.put(data, 0, data.length);
                this.mMediaCodec.queueInputBuffer(inputBufferIndex, 0, data.length, 0, 0);
                MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                int outputBufferIndex = this.mMediaCodec.dequeueOutputBuffer(bufferInfo, 0);
                if (outputBufferIndex >= 0) {
                    this.mMediaCodec.releaseOutputBuffer(outputBufferIndex, true);
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isOpen() {
        return this.mIsPreview;
    }

    public boolean isRecording() {
        return this.mIsRecording;
    }

    /**
     * The decoder needs a live surface, so it is created here using the static size. After that,
     * onInitComplete tells the listener the view can accept frames.
     */
    public void surfaceCreated(SurfaceHolder holder) {

        configure(holder.getSurface(), ImageWidth, ImageHeight);
        isRuning=true;
        if(mCompleteCallback!=null){
        	mCompleteCallback.onInitComplete();
        }
    }

    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

    }

    /**
     * Codecs are released before the surface goes away. Errors are only logged, so the flag reset
     * and stream close still run.
     */
    public void surfaceDestroyed(SurfaceHolder holder) {
        try {
            releaseMediaCodec();
            releaseAudio();
        } catch (Exception e) {
            e.printStackTrace();
        }
        isRuning=false;
        if (this.fos != null) {
            try {
                this.fos.close();
                this.fos = null;
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }
    }

    private static final String DATA_LIST_LOCK = "120";

    /**
     * Appends a video frame to datalist under the shared lock, then starts processing. A null
     * frame is not queued, but processNext still runs.
     */
    private void decodeFrame_WYD(byte[] data) {
        // The lock is a string literal, and literals are interned, so every CameraPreview instance
        // shares this one monitor. It guards datalist against the removal in processNext.
        synchronized (DATA_LIST_LOCK) {
            if (data != null) {
                datalist.add(data);				
			}

        }
        DFLog.d("datalist.add(framedata)  "+datalist.size());
        processNext();
    }

    /**
     * True while a DecodeTask is outstanding. It is cleared both in doInBackground's finally block
     * and in onPostExecute.
     */
    boolean isProcessing = false;

    /**
     * At most one decode task runs at a time. isProcessing blocks reentry, and onPostExecute calls
     * processNext again to pick up the next queued frame. Frames wait in datalist in arrival order.
     * Synchronized, as the camera's callback thread and the main thread both call it.
     */
    private synchronized void processNext() {
        if (isProcessing) {
            return;
        }
        isProcessing = true;
        if (datalist.size() > 0) {
            byte[] frame = null;
            synchronized (DATA_LIST_LOCK) {
            	frame  = datalist.removeFirst();
            	currentData = frame;
            }
			// Empty frames are discarded and the method recurses to the next one. The same happens
			// to every frame once the decoder is gone. With three queued frames and a null codec,
			// three nested calls empty the list and the fourth finds it empty.
			if (frame == null
					|| frame.length < 1 || mMediaCodec == null) {
                isProcessing = false;
                processNext();
            } else {
                new DecodeTask(frame).execute();
            }
        } else {
            isProcessing = false;
        }
    }

    /**
     * Unbounded, so frames pile up here when they arrive faster than DecodeTask finishes them.
     */
    LinkedList<byte[]> datalist = new LinkedList<byte[]>();

    /**
     * Plays decoded PCM from mAudioQueue. If play throws IllegalStateException, the error is
     * logged and the loop still runs.
     */
    class PlayAudioThread extends Thread {
        PlayAudioThread() {
        }

        public void run() {
            if (CameraPreview.this.mAudioTrack == null) {
                return;
            }
            try {
                CameraPreview.this.mAudioTrack.play();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            // The loop ends once releaseAudio has dropped the track. poll waits up to 20 ms for
            // data; none, or an interrupt, leaves data null, which leads to a 20 ms sleep and
            // another try.
            while (CameraPreview.this.mAudioTrack != null) {
                byte[] data = null;
                try {
                    data = CameraPreview.this.mAudioQueue.poll(20, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (data != null) {
                    try {
                        // In stream mode, write blocks until the track has accepted the data,
                        // which paces this loop to the playback rate.
                        CameraPreview.this.mAudioTrack.write(data, 0, data.length);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e2) {
                        e2.printStackTrace();
                    }
                }
            }
        }
    }
    /**
     * Set on any error path in DecodeTask. Nothing in this class resets it, so once set, every
     * later onPostExecute logs.
     */
    boolean isPrintLog  = false;
    /**
     * Decodes one queued frame off the main thread. Its completion on the main thread triggers the
     * next frame, which keeps decoding strictly sequential.
     */
    private class DecodeTask extends AsyncTask<Object, Object, Object> {
        private byte[] framebyte = {};

        public DecodeTask(byte[] d) {
            framebyte = d;
        }

        @Override
        protected Object doInBackground(Object... params) {
        	// These checks return "error" without touching the codec. onPostExecute still runs
        	// processNext, so the queue keeps moving.
        	if(framebyte == null){
        		isPrintLog = true;
        		DFLog.d(""+(mMediaCodec==null)+(framebyte == null ?false:true)+(framebyte.length));
        		return "error";
        	}
        	if(framebyte.length <= 0){
        		isPrintLog = true;
        		DFLog.d(""+(mMediaCodec==null)+(framebyte == null ?false:true)+(framebyte.length));
        		return "error";
        	}
        	if(mMediaCodec == null){
        		isPrintLog  = true;
        		DFLog.d(""+(mMediaCodec==null)+(framebyte == null ?false:true)+(framebyte.length));
        		return "error";
        	}
                try {
                    ByteBuffer[] inputBuffers = mMediaCodec.getInputBuffers();
                    // A timeout of -1 waits without limit. If the decoder stops freeing input
                    // buffers, this task never finishes, and isProcessing holds back all later
                    // video.
                    int inputBufferIndex = mMediaCodec.dequeueInputBuffer(-1);
                    if (inputBufferIndex >= 0 && inputBuffers != null && inputBuffers.length>inputBufferIndex) {
                        ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
                        ((Buffer) inputBuffer).clear();
                        inputBuffer.put(framebyte, 0, framebyte.length);
                        mMediaCodec.queueInputBuffer(inputBufferIndex, 0, framebyte.length, 0, 0);
                        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                        // Output is polled once with no wait. An output that is not ready yet is
                        // returned by a later task's dequeue instead.
                        int outputBufferIndex = mMediaCodec.dequeueOutputBuffer(bufferInfo, 0);

                        if (outputBufferIndex >= 0) {
                            // Rendering true sends the decoded frame to the configured surface.
                            mMediaCodec.releaseOutputBuffer(outputBufferIndex, true);
                        } else {
                            Log.d(TAG, "doInBackground: ");
                        }
                    }
                }catch (Exception e) {
                	isPrintLog  = true;
                	DFLog.d("paramArrayOfByte");
                    e.printStackTrace();
                }finally {
                	 isProcessing = false;
                }
            // Returns "success" even after a caught exception. onPostExecute does not look at the
            // result.
            return "success";
        }

        @Override
        protected void onPostExecute(Object o) {
            // Runs on the main thread. Clearing the flag before processNext lets it start the next
            // task.
            isProcessing = false;
            if(isPrintLog){
            	DFLog.d("onPostExecute");
            }
            processNext();
            super.onPostExecute(o);
        }
    }

    /**
     * onInitComplete fires after the decoder is configured in surfaceCreated. onPlayComplete fires
     * when the first header-matching frame arrives.
     */
    public interface CompleteCallback {
        void onInitComplete();
        
        void onPlayComplete();
    }
}
