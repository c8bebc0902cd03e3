// Stand-in for cloudinary-android's upload adapter, which cloudinary-core looks up by this name when a
// Cloudinary object is made (see MediaManager). Uploads go through UploadRequest, so it sends nothing.
package com.cloudinary.android;

import com.cloudinary.ProgressCallback;
import com.cloudinary.strategies.AbstractUploaderStrategy;

import java.io.IOException;
import java.util.Map;

public class UploaderStrategy extends AbstractUploaderStrategy {

    @Override
    public Map callApi(String action, Map<String, Object> params, Map options, Object file, ProgressCallback progressCallback) throws IOException {
        throw new IOException("Uploads go through MediaManager.upload");
    }
}
