package io.nn.lpop;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * AsyncTask-like task: onPreExecute on the calling (main) thread, doInBackground on one shared
 * worker thread, onPostExecute back on the main thread. Tasks run one after another in the order
 * they were started, as AsyncTask's default executor did.
 */
public abstract class BackgroundTask<Params, Result> {
    /**
     * One thread for every task, so a slow doInBackground delays every task started after it.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "BackgroundTask");
        // Daemon, so a queued or running task does not keep the process alive.
        thread.setDaemon(true);
        return thread;
    });

    public void onPreExecute() {
    }

    public abstract Result doInBackground(Params... params);

    public void onPostExecute(Result result) {
    }

    /**
     * Call on the main thread, since onPreExecute runs inline. If doInBackground throws,
     * onPostExecute never runs.
     */
    public void execute(Params... params) {
        onPreExecute();
        EXECUTOR.execute(() -> {
            Result result = doInBackground(params);
            new Handler(Looper.getMainLooper()).post(() -> onPostExecute(result));
        });
    }
}
