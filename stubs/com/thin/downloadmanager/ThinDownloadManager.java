// Stand-in for ThinDownloadManager (com.thin.downloadmanager.ThinDownloadManager): downloads each request's URI to its destination on a background thread and reports on the main thread.
package com.thin.downloadmanager;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Requests can only be cancelled all together here; the library also cancels or queries a single
 * download by its id.
 */
public class ThinDownloadManager {
    private static final int ERROR_FILE_ERROR = 1001;
    private static final int ERROR_UNHANDLED_HTTP_CODE = 1002;
    private static final int ERROR_HTTP_DATA_ERROR = 1004;
    private static final int ERROR_CONNECTION_TIMEOUT_AFTER_RETRIES = 1009;

    /** Ids run 1, 2, 3, ... per manager, in the order the requests are added. */
    private final AtomicInteger sequence = new AtomicInteger();
    private final Set<DownloadRequest> pending = ConcurrentHashMap.newKeySet();
    private final ThreadPoolExecutor executor;

    public ThinDownloadManager() {
        // The pool size is fixed to the processor count here; the library also has a constructor
        // that takes the size.
        int threads = Math.max(1, Runtime.getRuntime().availableProcessors());
        executor = new ThreadPoolExecutor(threads, threads, 0, TimeUnit.MILLISECONDS, new PriorityBlockingQueue<>());
    }

    public int add(DownloadRequest request) {
        // A null request fails here with NullPointerException, whereas the library throws
        // IllegalArgumentException.
        int id = sequence.incrementAndGet();
        request.setDownloadId(id);
        pending.add(request);
        executor.execute(new Download(request));
        return id;
    }

    /** Stops every request not yet finished; a stopped request reports nothing and leaves no file. */
    public void cancelAll() {
        for (DownloadRequest request : pending) {
            request.cancelled = true;
        }
        pending.clear();
    }

    public void release() {
        cancelAll();
        executor.shutdownNow();
    }

    private static class DownloadError extends Exception {
        final int code;

        DownloadError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private class Download implements Runnable, Comparable<Download> {
        private final DownloadRequest request;

        Download(DownloadRequest request) {
            this.request = request;
        }

        @Override
        public int compareTo(Download other) {
            if (request.priority != other.request.priority) {
                return request.priority == DownloadRequest.Priority.HIGH ? -1 : 1;
            }
            return Integer.compare(request.getDownloadId(), other.request.getDownloadId());
        }

        @Override
        public void run() {
            File file = new File(request.destinationUri.getPath());
            while (!request.cancelled) {
                try {
                    fetch(file);
                    if (!request.cancelled) {
                        onMainThread(this::complete);
                    }
                    break;
                } catch (SocketTimeoutException e) {
                    if (!request.retryPolicy.retry()) {
                        fail(file, new DownloadError(ERROR_CONNECTION_TIMEOUT_AFTER_RETRIES, "Connection time out after maximum retries attempted"));
                        break;
                    }
                } catch (IOException e) {
                    fail(file, new DownloadError(ERROR_HTTP_DATA_ERROR, "Trouble with low-level sockets: " + e));
                    break;
                } catch (DownloadError e) {
                    fail(file, e);
                    break;
                }
            }
            if (request.cancelled) {
                file.delete();
            }
            pending.remove(request);
        }

        private void fetch(File file) throws IOException, DownloadError {
            HttpURLConnection connection = (HttpURLConnection) new URL(request.uri.toString()).openConnection();
            connection.setConnectTimeout(request.retryPolicy.getCurrentTimeout());
            connection.setReadTimeout(request.retryPolicy.getCurrentTimeout());
            try {
                int code = connection.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                    throw new DownloadError(ERROR_UNHANDLED_HTTP_CODE, "Unhandled HTTP response:" + code + " message:" + connection.getResponseMessage());
                }
                long total = connection.getContentLengthLong();
                File parent = file.getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
                OutputStream out;
                try {
                    out = new FileOutputStream(file);
                } catch (IOException e) {
                    throw new DownloadError(ERROR_FILE_ERROR, "Error in creating destination file: " + e);
                }
                try (InputStream in = connection.getInputStream(); OutputStream target = out) {
                    byte[] buffer = new byte[4096];
                    long done = 0;
                    int lastProgress = -1;
                    int read;
                    while (!request.cancelled && (read = in.read(buffer)) != -1) {
                        target.write(buffer, 0, read);
                        done += read;
                        int progress = total > 0 ? (int) (done * 100 / total) : 0;
                        if (progress != lastProgress) {
                            lastProgress = progress;
                            long downloaded = done;
                            onMainThread(() -> progress(total, downloaded, progress));
                        }
                    }
                }
            } finally {
                connection.disconnect();
            }
        }

        private void fail(File file, DownloadError error) {
            // The file is always deleted here; the library lets a request keep its partial file on
            // failure.
            file.delete();
            onMainThread(() -> {
                if (request.cancelled) {
                    return;
                }
                if (request.downloadListener != null) {
                    request.downloadListener.onDownloadFailed(request.getDownloadId(), error.code, error.getMessage());
                }
                if (request.statusListener != null) {
                    request.statusListener.onDownloadFailed(request, error.code, error.getMessage());
                }
            });
        }

        private void complete() {
            if (request.cancelled) {
                return;
            }
            if (request.downloadListener != null) {
                request.downloadListener.onDownloadComplete(request.getDownloadId());
            }
            if (request.statusListener != null) {
                request.statusListener.onDownloadComplete(request);
            }
        }

        private void progress(long total, long downloaded, int progress) {
            if (request.cancelled) {
                return;
            }
            if (request.downloadListener != null) {
                request.downloadListener.onProgress(request.getDownloadId(), total, downloaded, progress);
            }
            if (request.statusListener != null) {
                request.statusListener.onProgress(request, total, downloaded, progress);
            }
        }
    }

    private static void onMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
