// Stand-in for cloudinary-android's upload callback (see com.cloudinary.android.MediaManager).
package com.cloudinary.android.callback;

import java.util.Map;

/**
 * Upload event callbacks, each given the request id.
 */
public interface UploadCallback {
    void onStart(String requestId);

    void onProgress(String requestId, long bytes, long totalBytes);

    void onSuccess(String requestId, Map resultData);

    void onError(String requestId, ErrorInfo error);

    void onReschedule(String requestId, ErrorInfo error);
}
