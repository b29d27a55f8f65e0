package com.quateza.qrcode.b;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.Result;
import com.quateza.qrcode.a.CameraManager;

/**
 * 扫码界面的Handler：创建时开启预览，并在解码线程上逐帧识别二维码；
 * 识别成功后停止取帧，把结果交给界面的 handleDecodeResult(Result)；
 * restartPreviewAndDecode() 重新开始识别，quitSynchronously() 停止预览并结束解码线程。
 */
public final class CaptureHandler extends Handler {

    /** 扫码界面：接收识别结果 */
    public interface DecodeCallback {
        void handleDecodeResult(Result result);
    }

    static final int DECODE = 1;
    static final int DECODE_SUCCEEDED = 2;
    static final int DECODE_FAILED = 3;
    static final int QUIT = 4;

    private enum State {
        PREVIEW, SUCCESS, DONE
    }

    private final DecodeCallback callback;
    private final HandlerThread decodeThread;
    private final DecodeHandler decodeHandler;
    private State state;

    public CaptureHandler(DecodeCallback callback) {
        super(Looper.getMainLooper());
        this.callback = callback;
        decodeThread = new HandlerThread("QrDecodeThread");
        decodeThread.start();
        decodeHandler = new DecodeHandler(decodeThread.getLooper(), this);
        state = State.SUCCESS;
        CameraManager.get().startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case DECODE_SUCCEEDED:
                if (state != State.PREVIEW) {
                    return;
                }
                state = State.SUCCESS;
                callback.handleDecodeResult((Result) message.obj);
                break;
            case DECODE_FAILED:
                if (state == State.PREVIEW) {
                    CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
                }
                break;
            default:
                break;
        }
    }

    /** 停止预览，结束解码线程 */
    public void quitSynchronously() {
        state = State.DONE;
        CameraManager.get().stopPreview();
        decodeHandler.sendEmptyMessage(QUIT);
        try {
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
    }

    /** 重新开始预览和识别 */
    public void restartPreviewAndDecode() {
        if (state != State.PREVIEW && state != State.DONE) {
            state = State.PREVIEW;
            CameraManager.get().startPreview();
            CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
        }
    }
}
