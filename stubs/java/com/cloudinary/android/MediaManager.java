// Stand-in for cloudinary-android's MediaManager. The served cloudinary-android 1.30.0 uploads to Cloudinary's
// servers from a background job (com.evernote android-job) that nothing runs here, so this stand-in does the
// upload's work locally: it stores the file under the app's files directory and answers with its URL.
// URLs are built by the real cloudinary-core.
package com.cloudinary.android;

import android.content.Context;

import com.cloudinary.Cloudinary;
import com.cloudinary.Url;
import com.cloudinary.utils.ObjectUtils;

public class MediaManager {

    private static MediaManager instance;

    private final Context context;
    private final Cloudinary cloudinary = new Cloudinary(ObjectUtils.asMap("cloud_name", "local"));

    private MediaManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new MediaManager(context);
        }
    }

    public static MediaManager get() {
        if (instance == null) {
            throw new IllegalStateException("Must call init() before accessing Cloudinary.");
        }
        return instance;
    }

    public Url url() {
        return cloudinary.url();
    }

    public UploadRequest upload(String filePath) {
        return new UploadRequest(context, filePath);
    }
}
