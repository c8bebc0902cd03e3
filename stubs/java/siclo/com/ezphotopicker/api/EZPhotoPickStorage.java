// Stand-in for EZPhotoPick's storage (the library is not served here): keeps picked photos in the app's files
// directory and remembers the latest one.
package siclo.com.ezphotopicker.api;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class EZPhotoPickStorage {

    private static final String PREFS = "ezphotopick";
    private static final String LATEST = "latest_photo_path";

    private final Context context;

    public EZPhotoPickStorage(Context context) {
        this.context = context;
    }

    public String getLatestStoredPhotoBitmapAbsolutePath() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(LATEST, null);
    }

    void storePhoto(File source) throws IOException {
        File dir = new File(context.getFilesDir(), "EZPhotoPick");
        dir.mkdirs();
        File target = new File(dir, System.currentTimeMillis() + "_" + source.getName());
        Files.copy(source.toPath(), target.toPath());
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(LATEST, target.getAbsolutePath()).apply();
    }
}
