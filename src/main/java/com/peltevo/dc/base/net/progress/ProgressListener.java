package com.peltevo.dc.base.net.progress;

import com.peltevo.dc.base.net.upload.UploadProgressListener;

/**
 * The name the screens use for the upload progress listener; the same type as
 * UploadProgressListener.
 */
public interface ProgressListener extends UploadProgressListener {
}
