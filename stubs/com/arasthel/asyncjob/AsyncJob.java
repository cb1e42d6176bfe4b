// Stand-in for AsyncJob (com.arasthel.asyncjob.AsyncJob): work on a background thread, then steps on the main thread.
package com.arasthel.asyncjob;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncJob<JobResult> {
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    private AsyncAction<JobResult> action;
    private AsyncResultAction<JobResult> resultAction;

    public interface OnBackgroundJob {
        void doOnBackground();
    }

    public interface OnMainThreadJob {
        void doInUIThread();
    }

    public interface AsyncAction<ActionResult> {
        ActionResult doAsync();
    }

    public interface AsyncResultAction<ActionResult> {
        void onResult(ActionResult result);
    }

    public static void doInBackground(OnBackgroundJob job) {
        executor.execute(job::doOnBackground);
    }

    public static void doOnMainThread(OnMainThreadJob job) {
        // When already on the main thread, the job runs at once, before this call returns;
        // AsyncJob instead always posts it to the main thread's queue.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            job.doInUIThread();
        } else {
            new Handler(Looper.getMainLooper()).post(job::doInUIThread);
        }
    }

    /** Runs the background action, then hands its result to the result action on the main thread. */
    public void start() {
        executor.execute(() -> {
            JobResult result = action.doAsync();
            if (resultAction != null) {
                new Handler(Looper.getMainLooper()).post(() -> resultAction.onResult(result));
            }
        });
    }

    public static class AsyncJobBuilder<JobResult> {
        private AsyncAction<JobResult> action;
        private AsyncResultAction<JobResult> resultAction;

        public AsyncJobBuilder<JobResult> doInBackground(AsyncAction<JobResult> action) {
            this.action = action;
            return this;
        }

        public AsyncJobBuilder<JobResult> doWhenFinished(AsyncResultAction<JobResult> resultAction) {
            this.resultAction = resultAction;
            return this;
        }

        public AsyncJob<JobResult> create() {
            AsyncJob<JobResult> job = new AsyncJob<>();
            job.action = action;
            job.resultAction = resultAction;
            return job;
        }
    }
}
