/*
 * execute hands work to one shared cached pool that starts threads as needed and reuses idle ones.
 * runOnUi and postOnUiDelayed post to the main looper through a new Handler on each call.
 */
package master.app.libcleaner.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The background executor of the scan and the clean, and posting to the main looper.
 */
public class ThreadPool {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }

    public static void runOnUi(Runnable runnable) {
        postOnUiDelayed(runnable, 0);
    }

    public static void postOnUiDelayed(Runnable runnable, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }
}
