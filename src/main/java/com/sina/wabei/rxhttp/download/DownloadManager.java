package com.sina.wabei.rxhttp.download;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads each request's url into its file path on a background thread. The listener is called
 * on that thread, never after the request was cancelled.
 */
public class DownloadManager {

    private static volatile DownloadManager instance;

    private final OkHttpClient client = new OkHttpClient();
    /**
     * A cached pool gives each enqueue its own thread at once, so downloads never wait behind each
     * other; daemon threads do not keep the process alive.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "download");
        thread.setDaemon(true);
        return thread;
    });
    /** The request writing each file, so that two requests never write one file at once. */
    private final Map<String, DownloadRequest> running = new HashMap<>();

    private DownloadManager() {
    }

    public static DownloadManager getInstance(Context context) {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    /**
     * With canInterrupt, a partial file left by a stopped download is continued (Range request);
     * without it the file is downloaded from the start. A request still writing the same file is
     * stopped first, without callbacks.
     */
    public void enqueue(boolean canInterrupt, DownloadRequest request, DownloadEnqueueListener listener) {
        DownloadRequest previous;
        synchronized (running) {
            // The request is registered before its thread starts, so a second enqueue for the same
            // path finds it and stops it.
            previous = running.put(request.getFilePath(), request);
        }
        // Enqueueing the same request object again does not stop its running download.
        if (previous != null && previous != request) {
            stop(previous);
        }
        // The status is set before the thread runs, so getStatus reads running right after
        // enqueue.
        request.setStatus(DownloadRequest.STATUS_RUNNING);
        executor.execute(() -> {
            try {
                download(request, listener, canInterrupt);
            } finally {
                synchronized (running) {
                    // Only its own entry is removed; a newer request that replaced it for this
                    // path stays registered.
                    if (running.get(request.getFilePath()) == request) {
                        running.remove(request.getFilePath());
                    }
                }
            }
        });
    }

    /**
     * Stops the download (status stopped) and calls the listener's onStop.
     */
    public void cancel(DownloadRequest request, DownloadEnqueueListener listener) {
        if (request == null) {
            return;
        }
        // onStop is called even when the download had already finished or failed.
        stop(request);
        if (listener != null) {
            listener.onStop();
        }
    }

    private void stop(DownloadRequest request) {
        // The download thread writes and calls its listener while holding the request, so once
        // this block ends it neither writes to the file nor calls the listener again.
        synchronized (request) {
            request.setCancelled(true);
            request.setStatus(DownloadRequest.STATUS_STOPPED);
        }
        // Cancelling outside the lock unblocks a thread waiting in execute or read, which hold no
        // lock; their exception then reaches fail, which stays silent.
        Call call = request.call;
        if (call != null) {
            call.cancel();
        }
    }

    private void download(DownloadRequest request, DownloadEnqueueListener listener, boolean resume) {
        final File file = new File(request.getFilePath());
        // Without resume, or without a file, the download starts at byte 0; a 3000-byte file asks
        // for "bytes=3000-".
        long existing = resume && file.exists() ? file.length() : 0;

        Response response = null;
        try {
            Request.Builder builder = new Request.Builder().url(request.getUrl());
            if (existing > 0) {
                builder.header("Range", "bytes=" + existing + "-");
            }
            // Done under the lock: a stop before this point sends no request, and a stop after it
            // finds call set and cancels it.
            synchronized (request) {
                if (request.isCancelled()) {
                    return;
                }
                request.call = client.newCall(builder.build());
            }
            response = request.call.execute();

            // 416 is Range Not Satisfiable. The retry passes resume false, so it never loops.
            if (existing > 0 && response.code() == 416) {
                // The partial file is no prefix the server can continue: start again.
                response.close();
                response = null;
                file.delete();
                download(request, listener, false);
                return;
            }
            // A non-2xx answer is reported with its status, and nothing is written to the file.
            if (!response.isSuccessful()) {
                fail(request, listener, new DownloadError(response.code(), "HTTP " + response.code() + " " + response.message(), null));
                return;
            }

            // A 200 answer to a Range request carries the whole file, so the file is rewritten
            // from byte 0.
            final boolean partial = existing > 0 && response.code() == 206;
            if (!partial) {
                existing = 0;
            }
            ResponseBody body = response.body();
            long length = body.contentLength();
            // For example, 3000 bytes on disk plus a Content-Length of 7000 gives a total of
            // 10000; an unknown length gives -1.
            final long total = length < 0 ? -1 : existing + length;

            // A stop during the request skips onStart and onResume as well.
            synchronized (request) {
                if (request.isCancelled()) {
                    return;
                }
                if (listener != null) {
                    if (partial) {
                        listener.onResume();
                    } else {
                        listener.onStart(0);
                    }
                }
            }

            // Parent folders are made before FileOutputStream opens the file, which fails without
            // them.
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }

            long done = existing;
            int lastPercent = -1;
            long lastTime = 0;
            byte[] buffer = new byte[8192];
            // Append only for a 206, so a 200 overwrites a partial file instead of adding to it.
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file, partial)) {
                int read;
                while ((read = in.read(buffer)) != -1) {
                    // Each write and callback happens under the lock, so once stop returns, no
                    // byte is written and no callback is made.
                    synchronized (request) {
                        if (request.isCancelled()) {
                            return;
                        }
                        out.write(buffer, 0, read);
                        // done includes the bytes already on disk, so 5000 of 10000 reports 50.
                        // The product done * 100 is a long, so it cannot overflow for large files.
                        done += read;

                        // Reported when the percentage changes, and at least every half second.
                        int percent = total > 0 ? (int) (done * 100 / total) : 0;
                        long now = System.currentTimeMillis();
                        if (percent != lastPercent || now - lastTime >= 500) {
                            lastPercent = percent;
                            lastTime = now;
                            if (listener != null) {
                                listener.onProgress(percent, done, total);
                            }
                        }
                    }
                }
            }

            // On success the status goes back to stopped; only isCancelled tells a finished
            // download from a stopped one.
            synchronized (request) {
                if (request.isCancelled()) {
                    return;
                }
                request.setStatus(DownloadRequest.STATUS_STOPPED);
                if (listener != null) {
                    listener.onComplete();
                }
            }
        } catch (Exception e) {
            // Every exception, a cancellation included, ends here, and fail reports it only when
            // the request was not cancelled.
            fail(request, listener, new DownloadError(-1, e.getMessage(), e));
        } finally {
            // This closes the connection on every path, the early returns included; the 416 branch
            // has already closed its own response.
            if (response != null) {
                response.close();
            }
        }
    }

    /**
     * Under the lock, so no error reaches the listener after stop has returned.
     */
    private void fail(DownloadRequest request, DownloadEnqueueListener listener, DownloadError error) {
        synchronized (request) {
            // A cancelled call fails its read; that is a stop, not an error.
            if (request.isCancelled()) {
                return;
            }
            request.setStatus(DownloadRequest.STATUS_FAILED);
            if (listener != null) {
                listener.onError(error);
            }
        }
    }
}
