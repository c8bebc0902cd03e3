package in.shopview.rpsarcade;

import android.app.Application;

import com.cloudinary.android.MediaManager;
import com.facebook.FacebookSdk;
import com.facebook.drawee.backends.pipeline.Fresco;

/**
 * Starts the libraries that the screens use before any of them opens: Fresco (SimpleDraweeView), the Facebook SDK
 * (ShareButton) and Cloudinary's MediaManager (image uploads).
 */
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Fresco.initialize(this);
        FacebookSdk.sdkInitialize(this);
        MediaManager.init(this);
    }
}
