/*
 * Shows toast-style text as a view added directly to the activity's window through WindowManager.
 * show turns the duration into a delay and enqueues a task on a background HandlerThread shared by
 * all instances. That thread runs the tasks one after another: each posts the add to the main
 * thread, sleeps for the delay, then posts the removal, so toasts appear in sequence. cancel drops
 * a pending task by its queue id, or, if the view is on screen, interrupts the sleeping thread to
 * cut it short.
 */
package com.zalvovan.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.zalvovan.util.internal.ToastView;

public class NMToast {

    private static final String TAG = NMToast.class.getName();

    @NonNull
    private final Activity activity;
    private final WindowManager windowManager;
    private final WindowManager.LayoutParams params;
    private final View view;
    private final int duration;

    private static final int TOAST_Y_OFFSET_DP = 64;

    public static final int LENGTH_SHORT = 0;
    public static final int LENGTH_LONG = 1;

    private static final long SHORT_DURATION_TIMEOUT = 2000L; // ms
    private static final long LONG_DURATION_TIMEOUT = 3500L; // ms

    /**
     * Message id from the queue. It stays -1 until a show is accepted, and a show rejected by a
     * full queue keeps the previous id.
     */
    private int queueId = -1;

    private final Handler handler = new Handler(Looper.getMainLooper());


    public static NMToast makeText(@NonNull Activity activity, int resId, int duration) {
        return makeText(activity, activity.getResources().getText(resId), duration);
    }

    public static NMToast makeText(@NonNull Activity activity, @NonNull CharSequence sequence, int duration) {
        return new NMToast(activity, sequence, duration);
    }


    private NMToast(@NonNull Activity activity, @NonNull CharSequence sequence, int duration) {
        this.activity = activity;
        this.duration = duration;

        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        view = createToastView(activity, sequence);
        params = createLayoutParams();
    }


    private WindowManager.LayoutParams createLayoutParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();

        params.gravity = Gravity.getAbsoluteGravity(
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
                activity.getResources().getConfiguration().getLayoutDirection()
        );
        // Lifts the toast above the bottom edge; at density 2.0, 64 dp becomes Math.round(128.0) =
        // 128 px.
        params.y = dpToPx(activity, TOAST_Y_OFFSET_DP);

        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.format = PixelFormat.TRANSLUCENT;

        params.windowAnimations = android.R.style.Animation_Toast;

        // floating window
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            params.setFitInsetsIgnoringVisibility(true);
        }

        // Not touchable and not focusable, so taps and key input go to the activity underneath;
        // the screen stays on while the toast is attached.
        params.flags =
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        return params;
    }

    private View createToastView(@NonNull Context context, @NonNull CharSequence sequence) {
        ToastView view = new ToastView(context);
        view.setText(sequence);

        return view;
    }

    private int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }


    private void addToastView() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Removing an attached view first lets the same NMToast be shown again without
                // adding one view twice.
                if (view.getParent() != null) {
                    windowManager.removeView(view);
                }

                try {
                    windowManager.addView(view, params);
                } catch (WindowManager.BadTokenException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void removeToastView() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (view.getParent() != null) {
                    windowManager.removeViewImmediate(view);
                }
            }
        });
    }

    public void cancel() {
        // Removes the task if it has not started yet; an unknown id or -1 matches no message and
        // changes nothing.
        ToastQueue.get().dequeue(queueId);

        if (view.getParent() != null) {
            // The view stays attached while the queue thread sleeps inside the task. Interrupting
            // that thread ends the sleep early, and the catch block posts the removal.
            ToastQueue.get().interrupt();
            removeToastView();
        }
    }

    public void show() {
        long delay;
        switch (duration) {
            case LENGTH_LONG: {
                delay = LONG_DURATION_TIMEOUT;
                break;
            }

            case LENGTH_SHORT: {
                delay = SHORT_DURATION_TIMEOUT;
                break;
            }

            default: {
                // any other value is taken as the duration in ms
                delay = duration;
                break;
            }
        }

        final long delayMs = delay;

        int id = ToastQueue.get().enqueue(new Runnable() {
            @Override
            public void run() {
                try {
                    addToastView();
                    Thread.sleep(delayMs);
                    removeToastView();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    removeToastView();
                }
            }
        });

        // -1 means five toasts were already waiting, so this one is dropped and never shown.
        if (id != -1) {
            queueId = id;
        }
    }


    /**
     * Process-wide singleton created lazily by the holder class on the first call to get; its
     * HandlerThread starts in the constructor. queueCount tracks messages sent but not yet
     * handled, which caps the number of waiting toasts at five.
     */
    private static class ToastQueue {

        private static final int MAX_QUEUE_COUNT = 5;

        private static class ToastQueueHolder {
            static final ToastQueue instance = new ToastQueue();
        }

        private final HandlerThread thread = new HandlerThread("ToastHandlerThread");
        private final Handler handler;
        private int autoId = 1;
        private final Object lock = new Object();
        private int queueCount = 0;

        private ToastQueue() {
            thread.start();
            handler = new Handler(thread.getLooper()) {
                @Override
                public void handleMessage(@NonNull Message msg) {
                    // The count drops as a message is taken, so it counts only waiting toasts; up
                    // to five can wait while another is on screen.
                    subQueueCount();
                    Runnable runnable = (Runnable) msg.obj;
                    runnable.run();
                }
            };
        }

        public static ToastQueue get() {
            return ToastQueueHolder.instance;
        }


        public int enqueue(Runnable runnable) {
            if (queueCount >= MAX_QUEUE_COUNT) {
                Log.w(TAG, "Already queued " + queueCount + " toasts. Not showing more.");
                return -1;
            }

            Message message = handler.obtainMessage();
            // The what field carries the id, which lets dequeue find and remove this exact message
            // with hasMessages and removeMessages.
            message.what = autoId;
            message.obj = runnable;

            handler.sendMessage(message);
            addQueueCount();
            // Ids start at 1 and grow by one for each accepted toast, which keeps them apart from
            // the -1 used for a rejected one.
            return autoId++;
        }

        public void dequeue(int id) {
            if (handler.hasMessages(id)) {
                handler.removeMessages(id);
                // The count goes down only when a pending message was actually removed, so
                // cancelling twice, or after the toast has started, does not skew it.
                subQueueCount();
            }
        }


        private void addQueueCount() {
            synchronized (lock) {
                queueCount++;
            }
        }

        private void subQueueCount() {
            synchronized (lock) {
                queueCount--;
            }
        }


        public void interrupt() {
            thread.interrupt();
        }

    }

}
