package com.peltevo.dc.base.net.upload;

/**
 * Told how far an upload body has been written; called on the thread that sends the request.
 */
public interface UploadProgressListener {
    void onProgress(long bytesWritten, long contentLength, boolean done);
}
