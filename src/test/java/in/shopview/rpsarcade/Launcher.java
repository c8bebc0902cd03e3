package in.shopview.rpsarcade;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a phone would, under Robolectric (the host): the server stand-in, the location permissions and
 * the device's location, then the LAUNCHER activity; it follows the screens that open, prints each one's visible
 * views and saves a PNG in target/screens. Steps: -Dsteps="tap:id,type:id=text,back,wait:ms" (comma-separated); a
 * view without an id is tapped by its text, type:id=$otp types the sign-in code that was sent, and
 * place:name;lat;lng is the place the person picks in a place search or the place picker, photo:path the image file the person picks or
 * shoots in the image pickers, scroll:id scrolls a list down by its height, enter:id presses the keyboard's action
 * key in a field and push:key=value;... delivers a push and taps its notification. A disabled view takes no tap.
 * Run: mvn -q test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = Launcher.EmptyFlipper.class)
public class Launcher {

    public static final double LATITUDE = 28.6139;
    public static final double LONGITUDE = 77.2090;

    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    private final List<Intent> startedBy = new ArrayList<>();
    private int shot;

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        startDevice(app);
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        settle();
        show();
        for (String step : System.getProperty("steps", "").split(",")) {
            if (step.trim().isEmpty()) continue;
            System.out.println("== step " + step);
            run(step.trim());
            settle();
            show();
        }
    }

    /** The server stand-in, the location permissions and the device's location: the user's and the device's part. */
    public static void startDevice(Application app) {
        StubServer.start();
        // Android creates the manifest's providers at the app's start; Robolectric leaves that to the host.
        Robolectric.setupContentProvider(DatabaseContentProvider.class);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            shadowOf(lm).setProviderEnabled(provider, true);
            Location location = new Location(provider);
            location.setLatitude(LATITUDE);
            location.setLongitude(LONGITUDE);
            location.setTime(System.currentTimeMillis());
            shadowOf(lm).simulateLocation(location);
        }
    }

    /** Runs the main looper (and so Volley's deliveries) until the condition holds or the time is up. */
    public static boolean idleUntil(java.util.function.BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            Thread.sleep(10);
        }
        return condition.getAsBoolean();
    }

    /**
     * Waits until no Volley, Glide or AsyncTask thread is at work, so that no request of a test answers into the main
     * looper while Robolectric sets up the next test (it runs the looper before the app exists).
     */
    public static void finishRequests() throws InterruptedException {
        int[] quiet = {0};
        idleUntil(() -> (quiet[0] = working() ? 0 : quiet[0] + 1) >= 3, 10000);
    }

    private static boolean working() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            boolean worker = t.getClass().getName().startsWith("com.android.volley.") || t.getName().startsWith("glide-")
                    || t.getName().startsWith("AsyncTask");
            if (worker && t.getState() == Thread.State.RUNNABLE) return true;
        }
        return false;
    }

    private void open(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        startedBy.add(intent);
        // the screen underneath goes to the background, as on a phone
        if (!screens.isEmpty() && !current().isFinishing()) screens.get(screens.size() - 1).pause().stop();
        screens.add(Robolectric.buildActivity(cls, intent).setup());
    }

    private Activity current() {
        return screens.get(screens.size() - 1).get();
    }

    /** Lets the main looper and the network run, opening each screen that is started and dropping finished ones. */
    private void settle() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long end = System.currentTimeMillis() + Long.getLong("settle", 4000);
        while (System.currentTimeMillis() < end) {
            // the device's clock moves with the real one, so delayed posts run
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && com.google.android.gms.location.places.ui.PlacePicker.ACTION_PICK_PLACE.equals(next.getAction())
                    && com.google.android.gms.location.places.ui.PlacePicker.picked != null) {
                // the place picker screen answers with the place given by a place: step
                System.out.println("== place picked");
                shadowOf(current()).receiveResult(next, Activity.RESULT_OK, new Intent());
                continue;
            }
            if (next != null && next.getComponent() != null) {
                System.out.println("== opens " + next.getComponent().getShortClassName());
                open(next);
                continue;
            }
            while (screens.size() > 1 && current().isFinishing()) {
                Activity done = current();
                Intent intent = startedBy.remove(startedBy.size() - 1);
                screens.remove(screens.size() - 1).pause().stop().destroy();
                try {
                    // the result goes back to the screen that started this one for a result
                    shadowOf(current()).receiveResult(intent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
                } catch (RuntimeException notForResult) {
                    // started without asking for a result
                }
                screens.get(screens.size() - 1).restart().resume();
            }
            Thread.sleep(20);
        }
    }

    private void run(String step) throws Exception {
        if (step.equals("back")) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) dialog.dismiss();
            else current().onBackPressed();
        } else if (step.startsWith("wait:")) {
            long end = System.currentTimeMillis() + Long.parseLong(step.substring(5));
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
                Thread.sleep(20);
            }
        } else if (step.startsWith("photo:")) {
            siclo.com.ezphotopicker.api.EZPhotoPick.imagePath = step.substring(6);
            gun0912.tedimagepicker.builder.TedImagePicker.imagePath = step.substring(6);
        } else if (step.startsWith("place:")) {
            // the place the person picks in the place search: place:name;lat;lng
            String[] parts = step.substring(6).split(";");
            com.google.android.gms.location.places.ui.PlacePicker.picked = new com.google.android.gms.location.places.Place(parts[0], parts[0],
                    new com.google.android.gms.maps.model.LatLng(Double.parseDouble(parts[1]), Double.parseDouble(parts[2])));
        } else if (step.startsWith("tap:")) {
            View view = find(step.substring(4));
            // a touch lands on the nearest clickable view that holds the one named (a list row for its title)
            while (!view.isClickable() && view.getParent() instanceof View && !(view.getParent() instanceof android.widget.AdapterView)) {
                view = (View) view.getParent();
            }
            if (!view.isEnabled()) {
                // a disabled view takes no tap
                System.out.println("== " + step.substring(4) + " is disabled");
            } else if (view.getParent() instanceof android.widget.AdapterView && !view.isClickable()) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
            } else if (!view.performClick()) view.callOnClick();
        } else if (step.startsWith("push:")) {
            // a push arrives (push:key=value;key=value) and the person taps its notification
            java.util.Map<String, String> data = new java.util.HashMap<>();
            for (String pair : step.substring(5).split(";")) {
                String[] keyValue = pair.split("=", 2);
                data.put(keyValue[0], keyValue[1]);
            }
            Robolectric.setupService(in.shopview.rpsarcade.fcm.ShopViewMessageListener.class)
                    .onMessageReceived(new com.google.firebase.messaging.RemoteMessage("store", data));
            shadowOf((android.app.NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(Integer.parseInt(data.get("notification_id"))).contentIntent.send();
        } else if (step.startsWith("enter:")) {
            // the keyboard's action key (search, done) in that field
            TextView field = (TextView) find(step.substring(6));
            field.onEditorAction(field.getImeOptions() & android.view.inputmethod.EditorInfo.IME_MASK_ACTION);
        } else if (step.startsWith("scroll:")) {
            // a swipe up by the height of the list or page
            View view = find(step.substring(7));
            view.scrollBy(0, view.getHeight());
        } else if (step.startsWith("type:")) {
            String[] parts = step.substring(5).split("=", 2);
            // "$otp" is the sign-in code the person reads from the SMS
            String text = parts[1].equals("$otp") ? com.google.firebase.auth.PhoneAuthProvider.lastCode : parts[1];
            View field = find(parts[0]);
            if (field instanceof android.widget.RatingBar) {
                // a rating bar is given its number of stars
                ((android.widget.RatingBar) field).setRating(Float.parseFloat(text));
                return;
            }
            // a compound input (a message bar) is typed into its text field
            if (!(field instanceof EditText)) field = field.findViewById(android.R.id.input);
            ((EditText) field).setText(text);
        }
    }

    private View find(String idName) {
        Activity activity = current();
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        if (id == 0) id = activity.getResources().getIdentifier(idName, "id", "android");
        Dialog dialog = ShadowDialog.getLatestDialog();
        View dialogView = dialog != null && dialog.isShowing() && dialog.getWindow() != null ? dialog.getWindow().getDecorView() : null;
        // a popup (the date and time wheels) lies over the screen as a dialog does
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) dialogView = popup.getContentView();
        View view = dialogView == null ? null : dialogView.findViewById(id);
        if (view == null && dialogView != null) view = findByText(dialogView, idName);
        if (view == null) view = shown(activity.getWindow().getDecorView(), id, true);
        if (view == null) view = shown(activity.getWindow().getDecorView(), id, false);
        if (view == null) view = findByText(activity.getWindow().getDecorView(), idName);
        if (view == null) throw new IllegalArgumentException("no view " + idName + " on " + activity.getClass().getSimpleName());
        return view;
    }

    /** The first shown view with the id (a list's hidden rows and a pager's other pages carry the same ids). */
    private static View shown(View view, int id, boolean onScreen) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view.getId() == id && (!onScreen || view.getGlobalVisibleRect(new android.graphics.Rect()))) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shown(((ViewGroup) view).getChildAt(i), id, onScreen);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A view without an id is tapped by its text. */
    private View findByText(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findByText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private android.widget.Toast shownToast;

    private void show() throws Exception {
        Activity activity = current();
        System.out.println("== screen " + activity.getClass().getName());
        View root = activity.getWindow().getDecorView();
        print(root, activity, "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            System.out.println("== dialog");
            print(dialog.getWindow().getDecorView(), activity, "  ");
        }
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            System.out.println("== popup");
            print(popup.getContentView(), activity, "  ");
        }
        if (org.robolectric.shadows.ShadowToast.getLatestToast() != shownToast) {
            shownToast = org.robolectric.shadows.ShadowToast.getLatestToast();
            System.out.println("== toast \"" + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + "\"");
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        int width = Math.max(root.getWidth(), 1), height = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(dir, String.format("%02d-%s.png", ++shot, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== saved " + png.getPath());
    }

    private void print(View view, Activity activity, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        String name = "";
        if (view.getId() != View.NO_ID) {
            try {
                name = activity.getResources().getResourceEntryName(view.getId());
            } catch (Exception ignored) {
                name = "#" + view.getId();
            }
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        if (!name.isEmpty() || !text.isEmpty()) {
            System.out.println(indent + name + " " + view.getClass().getSimpleName() + text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), activity, indent + " ");
        }
    }

    /** Robolectric's ViewAnimator divides by its child count; on a phone an empty flipper (the store front's) shows nothing. */
    @org.robolectric.annotation.Implements(android.widget.ViewAnimator.class)
    public static class EmptyFlipper extends org.robolectric.shadows.ShadowViewAnimator {
        @org.robolectric.annotation.RealObject
        private android.widget.ViewAnimator flipper;

        @Override
        @org.robolectric.annotation.Implementation
        protected void showNext() {
            if (flipper.getChildCount() > 0) super.showNext();
        }
    }
}
