// Stand-in for TedImagePicker (the library is not served here). The picker screen is the device user's part:
// the test or the launcher puts the path of the image "picked" into imagePath, and start() hands it back.
package gun0912.tedimagepicker.builder;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

import gun0912.tedimagepicker.builder.listener.OnSelectedListener;

public class TedImagePicker {

    /** Path of the image the user picks; null means the user backs out of the picker. */
    public static String imagePath;

    public static Builder with(Context context) {
        return new Builder();
    }

    public static class Builder {

        public void start(final OnSelectedListener onSelectedListener) {
            final String path = imagePath;
            if (path == null) {
                return;
            }
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    onSelectedListener.onSelected(Uri.fromFile(new File(path)));
                }
            });
        }
    }
}
