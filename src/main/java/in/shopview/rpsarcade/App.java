package in.shopview.rpsarcade;

import android.app.Application;
import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import com.cloudinary.android.MediaManager;
import com.facebook.FacebookSdk;
import com.facebook.drawee.backends.pipeline.Fresco;

/**
 * Starts the libraries that the screens use before any of them opens: Fresco (SimpleDraweeView), the Facebook SDK
 * (ShareButton) and Cloudinary's MediaManager (image uploads).
 */
public class App extends Application {

    private RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        Fresco.initialize(this);
        FacebookSdk.sdkInitialize(this);
        MediaManager.init(this);
    }

    /** The app's one Volley queue: its dispatcher threads start once, not again for each request. */
    public static RequestQueue getRequestQueue(Context context) {
        App app = (App) context.getApplicationContext();
        if (app.requestQueue == null) app.requestQueue = Volley.newRequestQueue(app);
        return app.requestQueue;
    }
}
