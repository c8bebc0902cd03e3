// Stand-in for cloudinary-android's UploadRequest (see MediaManager): dispatch() stores the file under the
// app's files directory and reports its file URL under "url", after the caller's current step.
package com.cloudinary.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cloudinary.android.callback.ErrorInfo;
import com.cloudinary.android.callback.UploadCallback;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UploadRequest {

    private final Context context;
    private final String filePath;
    private UploadCallback callback;

    UploadRequest(Context context, String filePath) {
        this.context = context;
        this.filePath = filePath;
    }

    public UploadRequest callback(UploadCallback callback) {
        this.callback = callback;
        return this;
    }

    public String dispatch() {
        final String requestId = UUID.randomUUID().toString();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onStart(requestId);
                }
                File source = new File(filePath);
                File dir = new File(context.getFilesDir(), "uploads");
                dir.mkdirs();
                File target = new File(dir, requestId + "_" + source.getName());
                try {
                    Files.copy(source.toPath(), target.toPath());
                } catch (IOException e) {
                    if (callback != null) {
                        callback.onError(requestId, new ErrorInfo(ErrorInfo.FILE_DOES_NOT_EXIST, e.getMessage()));
                    }
                    return;
                }
                if (callback != null) {
                    callback.onProgress(requestId, target.length(), target.length());
                    Map<String, Object> resultData = new HashMap<>();
                    // Only the "url" key is filled in, while a real Cloudinary upload result also
                    // carries fields such as public_id and secure_url, so callers that read those
                    // get null here.
                    resultData.put("url", target.toURI().toString());
                    callback.onSuccess(requestId, resultData);
                }
            }
        });
        return requestId;
    }
}
