package com.lanlador.paysdk.framework.mposdriver.posflow;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lanlador.paysdk.framework.mposdriver.devapi.DevApi;
import com.lanlador.paysdk.framework.mposdriver.handler.DevApiUiHandler;
import com.lanlador.paysdk.framework.mposdriver.vo.CommonVO;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Consumer;

/**
 * 设备流程: 在工作线程里按步骤操作设备, 需要界面或网络的步骤交给界面完成后继续;
 * 步骤、中断和结果都回到主线程
 */
public abstract class PosFlow<T> {
    private static final String TAG = "PosFlow";
    protected final DevApi devApi;
    protected final Activity activity;
    protected final DevApiUiHandler ui;
    protected final AttachParam param;
    private final Handler main = new Handler(Looper.getMainLooper());
    private Thread thread;
    private volatile boolean stopped;

    /** 某一步失败, 流程中断 */
    protected static class FlowInterrupt extends Exception {
        final CommonVO vo;

        FlowInterrupt(CommonVO vo) {
            super(vo == null ? null : vo.getMsg());
            this.vo = vo;
        }
    }

    public PosFlow(DevApi devApi, Activity activity, DevApiUiHandler ui, AttachParam param) {
        this.devApi = devApi;
        this.activity = activity;
        this.ui = ui;
        this.param = param;
    }

    public boolean valid() {
        return devApi != null && activity != null && ui != null;
    }

    public void start() {
        stopped = false;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final T result = runFlow();
                    post(new Runnable() {
                        @Override
                        public void run() {
                            flowFinished(result);
                        }
                    });
                } catch (final FlowInterrupt e) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            flowInterrupted(e.vo);
                        }
                    });
                } catch (InterruptedException e) {
                    Log.d(TAG, "flow stopped");
                }
            }
        }, "PosFlow");
        thread.start();
    }

    public void stop() {
        stopped = true;
        devApi.cancel();
        if (thread != null) thread.interrupt();
    }

    /** 流程的各步骤, 在工作线程执行 */
    protected abstract T runFlow() throws FlowInterrupt, InterruptedException;

    private void post(final Runnable r) {
        if (!stopped) main.post(new Runnable() {
            @Override
            public void run() {
                if (!stopped) r.run();
            }
        });
    }

    protected void step(final FlowEnum.EnumFlowStep s) throws InterruptedException {
        if (stopped) throw new InterruptedException();
        post(new Runnable() {
            @Override
            public void run() {
                flowStep(s);
            }
        });
    }

    /** 结果失败时中断流程 */
    protected <V extends CommonVO> V check(V vo) throws FlowInterrupt, InterruptedException {
        if (stopped) throw new InterruptedException();
        if (vo == null || !vo.isSuccess()) throw new FlowInterrupt(vo);
        return vo;
    }

    /** 在主线程发起一步, 等它的回调 */
    protected <V> V await(final Consumer<Consumer<V>> request) throws InterruptedException {
        final LinkedBlockingQueue<Object[]> queue = new LinkedBlockingQueue<Object[]>();
        main.post(new Runnable() {
            @Override
            public void run() {
                request.accept(new Consumer<V>() {
                    @Override
                    public void accept(V v) {
                        queue.offer(new Object[]{v});
                    }
                });
            }
        });
        @SuppressWarnings("unchecked")
        V v = (V) queue.take()[0];
        return v;
    }

    public abstract void flowStep(FlowEnum.EnumFlowStep enumFlowStep);

    public abstract void flowInterrupted(CommonVO vo);

    public abstract void flowFinished(T vo);
}
