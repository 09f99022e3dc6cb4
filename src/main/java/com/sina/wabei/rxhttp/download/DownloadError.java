package com.sina.wabei.rxhttp.download;

/**
 * A failed download: the HTTP status code (-1 for an I/O failure), a message and the cause.
 */
public class DownloadError extends Exception {

    /**
     * The HTTP status, such as 404, or -1 when an exception ended the download.
     */
    private final int code;

    public DownloadError(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
