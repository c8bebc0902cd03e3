package in.shopview.rpsarcade;

import com.facebook.soloader.SoLoader;

/** Robolectric's application (it takes "Test" + the manifest's name): Fresco's native loader runs in test mode. */
public class TestApp extends App {

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
