/*
 * Runs the app inside Robolectric from a script file and records every screen it reaches. `run`
 * reads the setup lines (intent, extras, broadcast, photos, camera file) and the step lines,
 * launches the first screen, then performs each step and prints the result. Two deques pair each
 * open screen's controller with the intent that started it. `launch` pushes onto both, and the
 * `singleTask` path and `closeFinished` pop from both, so they stay the same length. `follow`
 * keeps starting what the app started and closing what it finished until a pass changes nothing.
 * Views are found through the top screen's windows, which are read by reflection. Touches go to a
 * window's root view, and `show` prints the view tree, new toasts and notifications, and a PNG.
 */
package com.calvanix.photoeditor.testing;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The app's start (tools/start.sh): the app in Robolectric, its host, from the launcher's intent
 * (or another intent of the manifest) with the permissions granted and the backend stand-in on
 * 127.0.0.1. The device has the script's photos in its media store and a back and a front camera
 * whose pictures are the script's camera file. It prints what the screen shows and writes a PNG of
 * it, then takes the script's steps as a user's fingers would: "tap ID_OR_TEXT[N]", "type ID TEXT",
 * "drag ID DX,DY", "open CLASS", "back". Screens, services, notifications and toasts follow as
 * Android would run them. Not a test: surefire runs it only when it is named.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceCamera.class, DeviceTextureView.class}, qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    // A class rule, so JUnit wraps the whole class in it once, around `run`.
    @ClassRule
    public static final BackendStandIn BACKEND = new BackendStandIn();

    // Controllers of the open screens, with the top screen at the head: `push`, `peek` and `pop`
    // all work on the head, and iteration goes from the top down.
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    // The intent each screen in `stack` was launched with, at the same depth. `closeFinished`
    // hands it back as the request code's intent when delivering a result.
    private final Deque<Intent> started = new ArrayDeque<>();
    private File outDir;
    private PrintStream out;
    // Counts the pictures written, giving the two-digit prefix of each PNG name, e.g.
    // `00-MainActivity.png` then `01-EditActivity.png`.
    private int shots;
    // How many toasts `show` has already reported; a toast is printed only when the shown count
    // has grown past this.
    private int toasts;
    // Index of the first notification not yet printed; `show` advances it over each new one in the
    // posted list.
    private int notifications;
    // Photo picks made so far. The next pick hands back media id `picks + 1`, which is `PHOTOS`
    // index `picks`.
    private int picks;

    /** Android's media store of images: the script's photos, the last named the newest. */
    public static class DevicePhotos extends ContentProvider {
        /**
         * Photos in the order the script named them. Index `i` is served as media id `i + 1`, and
         * the list is static, so `run` fills it before the provider is queried.
         */
        static final List<File> PHOTOS = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // With no projection the cursor gets the four columns a plain gallery query reads.
            String[] columns = projection != null ? projection : new String[]{MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media.MIME_TYPE};
            MatrixCursor cursor = new MatrixCursor(columns);
            // For a single item such as `.../images/media/3` the segment is `"3"` and only
            // `PHOTOS` index 2 is returned. For the collection URI the segment is `"media"`, which
            // is not all digits, so every photo is returned.
            String id = uri.getLastPathSegment();
            // Walks from the last photo to the first, so rows come newest first as the class
            // comment describes.
            for (int i = PHOTOS.size() - 1; i >= 0; i--) {
                if (id != null && id.matches("\\d+") && Integer.parseInt(id) != i + 1) {
                    continue;
                }
                Object[] row = new Object[columns.length];
                for (int c = 0; c < columns.length; c++) {
                    switch (columns[c]) {
                        case MediaStore.Images.Media._ID: row[c] = i + 1; break;
                        case MediaStore.Images.Media.DATA: row[c] = PHOTOS.get(i).getAbsolutePath(); break;
                        case MediaStore.Images.Media.DISPLAY_NAME: row[c] = PHOTOS.get(i).getName(); break;
                        case MediaStore.Images.Media.SIZE: row[c] = PHOTOS.get(i).length(); break;
                        case MediaStore.Images.Media.MIME_TYPE: row[c] = "image/jpeg"; break;
                        // Every other column, such as `DATE_ADDED`, gets the file's modification
                        // time in seconds plus its index. Photos copied within the same second
                        // still get rising dates: 1000, 1001, 1002 for three photos.
                        default: row[c] = PHOTOS.get(i).lastModified() / 1000 + i; // the dates
                    }
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        /**
         * The store is read-only: inserts return no URI, and deletes and updates change no rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void run() throws Exception {
        // The script path comes from the `start.script` system property; its folder also receives
        // `screens.txt` and the PNGs.
        File script = new File(System.getProperty("start.script", "target/start/script.txt"));
        outDir = script.getAbsoluteFile().getParentFile();
        // Auto-flush is on, so every printed line reaches the file even if a later step throws.
        out = new PrintStream(new FileOutputStream(new File(outDir, "screens.txt")), true, "UTF-8");
        // Without a script there is no setup and no steps: the launcher screen starts and is shown
        // once.
        List<String> lines = script.exists() ? Files.readAllLines(script.toPath(), StandardCharsets.UTF_8) : new ArrayList<>();

        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        // as on a device, DCIM lies in the external storage, which the FileProvider shares
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getParentFile().toPath());
        // Registers `DevicePhotos` under the media store's authority, so the app's queries on
        // `MediaStore` URIs reach its `query`.
        Robolectric.buildContentProvider(DevicePhotos.class).create(MediaStore.AUTHORITY);
        // a device's runtime has its JNI class references before the app runs; Robolectric's native
        // runtime takes them at their first use (a file opened for decoding), which two of the app's
        // threads at once would race and abort on: here the main thread uses them first
        File none = File.createTempFile("none", ".jpg");
        // An empty file decodes to no bitmap, but the call still makes the first use of the
        // decoder on this thread.
        BitmapFactory.decodeFile(none.getPath());
        none.delete();
        // A new `CameraInfo` faces the back by default, so camera 0 is the back one, mounted at 90
        // degrees.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(1, front);
        // Default start: the app's own launcher activity, found through its package.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        Intent broadcast = null;
        // `named` is the intent the next `extra` lines add to: the latest one set by `action`,
        // `link`, `activity` or `broadcast`.
        Intent named = intent;
        List<String> steps = new ArrayList<>();
        for (String line : lines) {
            // Splits off the keyword only; `"extra title=My trip"` gives keyword `extra` and
            // argument `"title=My trip"`.
            String[] word = line.trim().split(" ", 2);
            String arg = word.length > 1 ? word[1].trim() : "";
            if (word[0].equals("action")) {
                intent = named = new Intent(arg);
            } else if (word[0].equals("link")) {
                intent = named = new Intent(Intent.ACTION_VIEW, Uri.parse(arg));
            } else if (word[0].equals("activity")) {
                // A class name starting with a dot is taken relative to the package:
                // `".EditActivity"` becomes the package name plus `".EditActivity"`.
                intent = named = new Intent().setClassName(app, arg.startsWith(".") ? app.getPackageName() + arg : arg);
            } else if (word[0].equals("broadcast")) {
                broadcast = named = new Intent(arg);
            } else if (word[0].equals("extra")) {
                putExtra(named, arg);
            } else if (word[0].equals("photo")) { // a device's photos lie in its shared storage
                File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                File photo = new File(dcim, new File(arg).getName());
                // Photos with the same file name get a number prefix: a second `a.jpg` is stored
                // as `2_a.jpg`, a third as `3_a.jpg`.
                for (int n = 2; DevicePhotos.PHOTOS.contains(photo); n++) {
                    photo = new File(dcim, n + "_" + new File(arg).getName());
                }
                dcim.mkdirs();
                // Replaces a copy left in DCIM by an earlier run with the same name.
                Files.copy(new File(arg).toPath(), photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
                DevicePhotos.PHOTOS.add(photo);
            } else if (word[0].equals("camera")) {
                // `DeviceCamera.picture` is set to the absolute path of the camera file.
                DeviceCamera.picture = new File(arg).getAbsoluteFile();
            } else if (!word[0].isEmpty()) {
                steps.add(line.trim());
            }
        }
        out.println("the app's log: " + System.getProperty("robolectric.logging", "(none)"));
        // The broadcast goes out before the first screen starts. Every manifest receiver that
        // matches it is listed, and `settle` lets them run.
        if (broadcast != null) {
            app.sendBroadcast(broadcast);
            for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(broadcast, 0)) {
                out.println(">> sent " + broadcast + " to " + receiver.activityInfo.name);
            }
            settle();
        }
        // `follow` right after `launch` also starts whatever the first screen started in its
        // `onCreate`.
        launch(intent);
        follow();
        show("start: " + intent);
        // Every step is followed by `show`, even one that only printed an error, so each step has
        // its own section and picture.
        for (String step : steps) {
            perform(step);
            show(step);
        }
    }

    /** "KEY=VALUE" as a String extra, "KEY=int:3" or "KEY=bool:true" as those types. */
    private static void putExtra(Intent intent, String extra) {
        // The key runs up to the first `'='`, so the value may contain `'='` itself, and a `'='`
        // must be present. `"count=int:3"` puts the int 3 under `"count"`.
        String key = extra.substring(0, extra.indexOf('='));
        String value = extra.substring(extra.indexOf('=') + 1);
        if (value.startsWith("int:")) {
            intent.putExtra(key, Integer.parseInt(value.substring(4)));
        } else if (value.startsWith("bool:")) {
            intent.putExtra(key, Boolean.parseBoolean(value.substring(5)));
        } else {
            intent.putExtra(key, value);
        }
    }

    // Resolves an implicit intent through the manifest, returns an open `singleTask` screen to the
    // top, or else starts a new screen above the current one. The old top is paused before the new
    // screen is set up and stopped after it resumes, in Android's order.
    private void launch(Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (intent.getComponent() == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            // Nothing matches: the stack is left as it was and only the error is printed.
            if (info == null) {
                out.println("!! nothing in the manifest handles " + intent);
                return;
            }
            intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        }
        ActivityInfo info = app.getPackageManager().getActivityInfo(intent.getComponent(), 0);
        // Looks from the top of the stack down for an open instance of a `singleTask` screen. Any
        // other launch mode always starts a new instance.
        for (ActivityController<? extends Activity> running : stack) {
            if (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK
                    && running.get().getClass().getName().equals(intent.getComponent().getClassName())) {
                // Screens above the reused one are destroyed, popping both deques together so they
                // stay paired.
                while (stack.peek() != running) { // the task's screens above it close
                    stack.pop().pause().stop().destroy();
                    started.pop();
                }
                // The reused screen receives the new intent, then restarts and resumes.
                running.newIntent(intent).restart().resume();
                settle();
                return;
            }
        }
        ActivityController<? extends Activity> parent = stack.peek();
        if (parent != null) {
            parent.pause();
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // `setup()` takes the new screen through create, start and resume, and makes it visible.
        stack.push(Robolectric.buildActivity(type, intent).setup());
        started.push(intent);
        if (parent != null) {
            parent.stop();
        }
        settle();
    }

    private void perform(String step) throws Exception {
        // At most three parts, so the text of a `type` step may hold spaces. `"type name Ann Lee"`
        // types `"Ann Lee"` into the view with id `name`. A double space after `type` leaves the
        // id empty, and the focused view is used.
        String[] word = step.split(" ", 3);
        if (word[0].equals("back")) {
            View window = topWindow();
            long now = SystemClock.uptimeMillis();
            // Down and up go to the topmost window, so an open dialog gets the back key before the
            // screen does.
            window.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
            window.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
        } else if (word[0].equals("tap") && word.length > 1) {
            // The rest after `"tap "` may be an id, a text or a cell such as `list[2]`, which
            // `target` resolves.
            View view = target(step.substring(4).trim());
            if (view == null) {
                out.println("!! no view or cell shown with id or text '" + step.substring(4).trim() + "'");
                return;
            }
            if (!reachable(view, step.substring(4).trim())) {
                return;
            }
            tap(view);
        } else if (word[0].equals("type") && word.length > 2) {
            View view = word[1].isEmpty() ? topWindow().findFocus() : find(word[1]);
            if (!(view instanceof EditText)) {
                out.println("!! no text field shown with id or text '" + word[1] + "' (or with the focus)");
                return;
            }
            if (!reachable(view, word[1])) {
                return;
            }
            // Focus first, then the text is added after whatever the field already holds.
            view.requestFocus();
            ((EditText) view).append(word[2]);
        } else if (word[0].equals("drag") && word.length > 2) {
            View view = find(word[1]);
            if (view == null) {
                out.println("!! no view shown with id or text '" + word[1] + "'");
                return;
            }
            if (!reachable(view, word[1])) {
                return;
            }
            // `"drag pager -200,0"` moves 200 pixels left and 0 down.
            String[] by = word[2].split(",");
            drag(view, Float.parseFloat(by[0]), Float.parseFloat(by[1]));
        } else if (word[0].equals("open") && word.length > 1) {
            String name = word[1].startsWith(".") ? RuntimeEnvironment.getApplication().getPackageName() + word[1] : word[1];
            // `open` goes through `launch` like a screen the app started itself, so the current
            // screen is paused and stopped.
            launch(new Intent().setClassName(RuntimeEnvironment.getApplication(), name));
        } else {
            out.println("!! unknown step '" + step + "' (tap ID_OR_TEXT[N], type ID TEXT, drag ID DX,DY, open CLASS, back)");
            return;
        }
        // Only a step that ran reaches this point; one that printed an error returned early
        // without letting the app run on.
        settle();
        follow();
    }

    /**
     * Starts what the app started (screens, also from a result or an onCreate, and services), and
     * closes what it finished, handing back its result, until nothing new starts.
     */
    private void follow() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Repeats until a whole pass starts no screen or service and closes none, since each of
        // these can start more.
        for (boolean moved = true; moved; ) {
            moved = false;
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                // The app's own screens, or an implicit intent that its manifest resolves, are
                // launched in the app.
                if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())
                        || next.getComponent() == null && app.getPackageManager().resolveActivity(next, 0) != null) {
                    launch(next);
                    moved = true;
                } else if (Intent.ACTION_PICK.equals(next.getAction())
                        && MediaStore.Images.Media.EXTERNAL_CONTENT_URI.equals(next.getData())) {
                    pickPhoto(next);
                    moved = true;
                } else {
                    // Anything else is only reported; for a chooser, the intent it offers is
                    // written out too.
                    Intent chosen = next.getParcelableExtra(Intent.EXTRA_INTENT); // what a chooser offers the apps
                    out.println(">> started outside the app: " + describe(next) + (chosen == null ? "" : ", for " + describe(chosen)));
                }
            }
            while ((next = shadowOf(app).getNextStartedService()) != null) {
                @SuppressWarnings("unchecked")
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(next.getComponent().getClassName());
                out.println(">> service " + type.getSimpleName() + " runs");
                // An intent service does its work and is destroyed at once. Any other service is
                // created and given one start command (flags 0, start id 1), and it stays in
                // memory afterwards.
                if (IntentService.class.isAssignableFrom(type)) { // its work, then its end, as the system runs it
                    Robolectric.buildIntentService(type.asSubclass(IntentService.class), next).create().handleIntent().destroy();
                } else {
                    Robolectric.buildService(type, next).create().startCommand(0, 1);
                }
                settle();
                moved = true;
            }
            // Finished screens are closed last, and their results can start new work in the next
            // pass.
            moved |= closeFinished();
        }
        // `closeFinished` keeps the bottom screen, so a finishing last screen is only reported and
        // stays the top.
        if (stack.size() == 1 && stack.peek().get().isFinishing()) {
            out.println(">> the app's last screen finished");
        }
    }

    /** The intent with its data and the stream it hands over, written out in full. */
    private static String describe(Intent intent) {
        // A share intent, for example, is printed with its `EXTRA_STREAM` URI after its data.
        Object stream = intent.getExtras() == null ? null : intent.getExtras().get(Intent.EXTRA_STREAM);
        return intent + (intent.getData() == null ? "" : " " + intent.getDataString()) + (stream == null ? "" : " " + stream);
    }

    /** The device's photo picker: its first pick hands back the first --photo, the next pick the next. */
    private void pickPhoto(Intent pick) throws Exception {
        // The picker covers the calling screen, so that screen is paused and stopped until the
        // result comes back.
        ActivityController<? extends Activity> caller = stack.peek();
        caller.pause().stop();
        Intent picked = null;
        if (picks < DevicePhotos.PHOTOS.size()) {
            // With two photos, the first pick returns `.../images/media/1` (the first photo) and
            // the second returns id 2. A third pick finds `picks == 2` and is cancelled.
            picked = new Intent().setData(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ++picks));
            out.println(">> the photo picker hands back " + picked.getData() + " (" + DevicePhotos.PHOTOS.get(picks - 1).getName() + ")");
        } else {
            out.println("!! the photo picker has no --photo left to pick: cancelled");
        }
        // The result goes to the caller with the pick intent as its request, then the caller
        // restarts and resumes, as after a real picker closes.
        shadowOf(caller.get()).receiveResult(pick, picked == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, picked);
        caller.restart().resume();
        settle();
    }

    // Pops every finishing screen from the top, handing each one's result code and data to the
    // screen below. It returns whether any was closed, and the bottom screen always stays.
    private boolean closeFinished() throws Exception {
        boolean closed = false;
        // Loops, so that a screen finishing in its parent's `onActivityResult` is closed too.
        while (stack.size() > 1 && stack.peek().get().isFinishing()) {
            closed = true;
            ActivityController<? extends Activity> done = stack.pop();
            // Pops `started` together with `stack`, keeping the pair at each depth.
            Intent request = started.pop();
            ShadowActivity finished = shadowOf(done.get());
            done.pause().stop().destroy();
            ActivityController<? extends Activity> parent = stack.peek();
            try {
                shadowOf(parent.get()).receiveResult(request, finished.getResultCode(), finished.getResultIntent());
            } catch (RuntimeException notForResult) {
                // started with startActivity: no result to hand back
            }
            // The parent comes back to the top after receiving the result, and `settle` lets it
            // react.
            parent.restart().resume();
            settle();
        }
        return closed;
    }

    /**
     * A finger reaches only the topmost window: beneath a modal dialog, the app first runs until the
     * dialog has closed (a progress dialog closes by itself); false, said on the screen, if it stays.
     */
    private boolean reachable(View view, String name) throws Exception {
        // Tries for up to 20 seconds of wall time, letting the app run with `settle` between
        // checks.
        for (long end = System.currentTimeMillis() + 20000; covered(view) && System.currentTimeMillis() < end; ) {
            settle();
        }
        if (covered(view)) {
            out.println("!! a dialog covers '" + name + "': it stays open");
            return false;
        }
        return true;
    }

    /** A window above the view's, over the screen's own, takes all touches: a modal dialog. */
    private boolean covered(View view) throws Exception {
        List<View> windows = windows();
        // Walks the windows from the topmost down to the view's own window. The screen's window,
        // at index 0, is never counted as covering.
        for (int i = windows.size() - 1; i > 0 && windows.get(i) != view.getRootView(); i--) {
            int flags = ((WindowManager.LayoutParams) windows.get(i).getLayoutParams()).flags;
            // A window with none of these three flags takes every touch, even outside its bounds,
            // so the view below it cannot be reached.
            if ((flags & (WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)) == 0) {
                return true;
            }
        }
        return false;
    }

    private void tap(View view) throws Exception {
        Rect shown = new Rect();
        // A view that is hidden or only partly shown is first scrolled fully on screen by its
        // scrolling parents.
        if (!view.getGlobalVisibleRect(shown) || shown.width() < view.getWidth() || shown.height() < view.getHeight()) {
            view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
            settle(); // scrolled into view
        }
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The touch lands on the view's centre in window coordinates: a 100 by 40 view at (20,
        // 300) is hit at (70, 320).
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        View window = view.getRootView();
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        window.dispatchTouchEvent(down);
        // `BackendStandIn.idle` is given the same 50 as the gap between the down and up event
        // times.
        BackendStandIn.idle(50);
        window.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }

    /** A finger's stroke from the view's centre, by dx, dy pixels. */
    private static void drag(View view, float dx, float dy) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        View window = view.getRootView();
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i <= 10; i++) {
            // Eleven events: a down, nine moves, then an up, each a tenth further along. A drag by
            // 100,0 moves 10 pixels per event, with event times 20 ms apart.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(now, now + i * 20, action, x + dx * i / 10, y + dy * i / 10, 0);
            window.dispatchTouchEvent(event);
            event.recycle();
            BackendStandIn.idle(20);
        }
    }

    /** Runs the main looper and lets background work arrive: 3 s of the app's time. */
    private static void settle() throws InterruptedException {
        BackendStandIn.settle(30);
    }

    /** The windows of the top screen: its own, then its dialogs and popups, the topmost last. */
    private List<View> windows() throws Exception {
        // `WindowManagerGlobal` keeps every root view added to the window manager in `mViews`. It
        // is read by reflection and copied into a new list.
        Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        Field field = global.getClass().getDeclaredField("mViews");
        field.setAccessible(true);
        @SuppressWarnings("unchecked")
        List<View> all = new ArrayList<>((List<View>) field.get(global));
        Activity top = stack.peek().get();
        List<View> windows = new ArrayList<>();
        windows.add(top.getWindow().getDecorView());
        for (View window : all) {
            // Keeps the shown windows whose context leads to the top screen, in `mViews` order.
            // Windows of other screens, and those with no activity behind them, are left out.
            if (window.isShown() && !windows.contains(window) && activityOf(window.getContext()) == top) {
                windows.add(window); // its dialogs and popups, shown before or after its own window
            }
        }
        return windows;
    }

    private static Activity activityOf(Context context) {
        // Unwraps wrapper contexts, such as a dialog's themed context, until it reaches an
        // `Activity`. It returns null for the application context.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    // The last of `windows()`, which is the screen's own window when no dialog or popup is shown.
    private View topWindow() throws Exception {
        List<View> windows = windows();
        return windows.get(windows.size() - 1);
    }

    private View find(String idOrText) throws Exception {
        // Returns 0 when the app has no id of that name, and then only a text or content
        // description can match.
        int id = RuntimeEnvironment.getApplication().getResources()
                .getIdentifier(idOrText, "id", RuntimeEnvironment.getApplication().getPackageName());
        List<View> windows = windows();
        // Searches the topmost window first, so a dialog's button wins over a view of the same
        // name beneath it.
        for (int i = windows.size() - 1; i >= 0; i--) {
            View found = find(windows.get(i), id, idOrText);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    // Splits `"list[3]"` into `"list"` and `3`. `"[0]"` gives an empty name, meaning the first
    // list shown.
    private static final Pattern CELL = Pattern.compile("(.*)\\[(\\d+)]");

    /**
     * The view with the id or text, or "ID[N]": the list's N-th cell (of the first list shown for "[N]"),
     * or the group's N-th child.
     */
    private View target(String name) throws Exception {
        Matcher cell = CELL.matcher(name);
        if (!cell.matches()) {
            return find(name);
        }
        View list = null;
        // With no name, the first list of the topmost window that has one is used.
        if (cell.group(1).isEmpty()) {
            List<View> windows = windows();
            for (int i = windows.size() - 1; i >= 0 && list == null; i--) {
                list = firstList(windows.get(i));
            }
        } else {
            list = find(cell.group(1));
        }
        int n = Integer.parseInt(cell.group(2));
        if (list instanceof RecyclerView) { // only a cell out of sight is scrolled to
            // Positions count adapter items. A cell that is not bound or not visible is scrolled
            // to, and it is looked up again after the layout.
            RecyclerView.ViewHolder holder = ((RecyclerView) list).findViewHolderForAdapterPosition(n);
            if (holder == null || !holder.itemView.getGlobalVisibleRect(new Rect())) {
                ((RecyclerView) list).scrollToPosition(n);
                settle();
                holder = ((RecyclerView) list).findViewHolderForAdapterPosition(n);
            }
            return holder == null ? null : holder.itemView;
        }
        if (list instanceof AdapterView) {
            AdapterView<?> items = (AdapterView<?>) list;
            // An `AdapterView` has children only for its visible items, so the child index is
            // relative to the first one. With item 12 asked and item 10 first shown, child 2 is
            // returned.
            if (n < items.getFirstVisiblePosition() || n > items.getLastVisiblePosition()) {
                items.setSelection(n);
                settle();
            }
            return items.getChildAt(n - items.getFirstVisiblePosition());
        }
        return list instanceof ViewGroup ? ((ViewGroup) list).getChildAt(n) : null; // a group's N-th child
    }

    private static View firstList(View view) {
        // Depth first, in child order: the first shown `RecyclerView` or `AdapterView` is returned
        // without looking inside it, and hidden subtrees are skipped.
        if (!view.isShown() || view instanceof RecyclerView || view instanceof AdapterView) {
            return view.isShown() ? view : null;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = firstList(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The view in the window with the id or text, one on the screen (not a page aside, say) first. */
    private static View find(View window, int id, String text) {
        // The first pass takes only a view that is actually visible on the screen; the second
        // accepts one that is shown but out of sight.
        View found = find(window, id, text, true);
        return found != null ? found : find(window, id, text, false);
    }

    private static View find(View view, int id, String text, boolean onScreen) {
        if (!view.isShown()) {
            return null;
        }
        // A match is an id equal to the resolved one, or a label equal to the text. Views with no
        // label give null and never match a text.
        if ((id != 0 && view.getId() == id || text.equals(label(view))) && (!onScreen || view.getGlobalVisibleRect(new Rect()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are searched from the last to the first, so the one drawn on top wins.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View found = find(group.getChildAt(i), id, text, onScreen);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String label(View view) {
        // A text view's own text comes first; an empty text falls back to the content description.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            return ((TextView) view).getText().toString();
        }
        return view.getContentDescription() == null ? null : view.getContentDescription().toString();
    }

    private void show(String step) throws Exception {
        Activity activity = stack.peek().get();
        out.println();
        out.println("== after '" + step + "': " + activity.getClass().getName()
                + (activity.isFinishing() ? " (finishing)" : ""));
        List<View> windows = windows();
        for (View window : windows) {
            if (window != windows.get(0)) {
                out.println("  -- window above: " + window.getClass().getSimpleName());
            }
            print(window, 1);
        }
        // Only the latest toast is printed, even if several were shown since the last `show`.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            Toast toast = ShadowToast.getLatestToast();
            out.println("  -- toast: \"" + ShadowToast.getTextOfLatestToast() + "\"");
            if (toast.getView() != null) {
                print(toast.getView(), 2);
            }
        }
        Application app = RuntimeEnvironment.getApplication();
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Prints each notification posted since the last `show`, in the order they were posted.
        for (; notifications < posted.size(); notifications++) {
            Notification notification = posted.get(notifications);
            CharSequence title = notification.extras.getCharSequence(Notification.EXTRA_TITLE);
            out.println("  -- notification" + (title == null ? "" : ": " + title));
            if (notification.contentView != null) {
                // A custom content view is inflated only to print its views.
                print(notification.contentView.apply(app, null), 2); // its buttons
            }
        }
        File png = new File(outDir, String.format("%02d-%s.png", shots++, activity.getClass().getSimpleName()));
        View decor = windows.get(0);
        // A bitmap needs a width and height of at least 1, so a window not yet laid out still
        // gives a picture.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        for (View window : windows.subList(1, windows.size())) {
            // Each window above the screen first dims everything under it with a translucent black
            // layer.
            canvas.drawColor(Color.argb(96, 0, 0, 0));
            canvas.save();
            // Centres the window on the screen: a 600 pixel wide dialog over a 720 pixel screen is
            // drawn 60 pixels in from the left.
            canvas.translate((decor.getWidth() - window.getWidth()) / 2f, (decor.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream stream = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        out.println("  [picture: " + png + "]");
    }

    private void print(View view, int depth) {
        // Attached views count only when they and all their ancestors are shown. Detached ones,
        // such as toast and notification views, count by their own visibility.
        if (view.isAttachedToWindow() ? !view.isShown() : view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = "";
        if (view.getId() != View.NO_ID) {
            try {
                // An id with no resource entry throws, and the view is then printed without an id.
                id = " #" + view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException generated) {
                id = "";
            }
        }
        String text = label(view);
        // -1 marks a view that is not a list with an adapter, so the item count is printed only
        // for real lists.
        int items = view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null
                ? ((RecyclerView) view).getAdapter().getItemCount()
                : view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null ? ((AdapterView<?>) view).getCount() : -1;
        // Views with no id, label or item count are not printed, and their children stay at the
        // same depth. Only named views indent their subtree.
        if (!id.isEmpty() || text != null || items >= 0) {
            StringBuilder line = new StringBuilder();
            for (int i = 0; i < depth; i++) {
                line.append("  ");
            }
            line.append(view.getClass().getSimpleName()).append(id);
            if (text != null) {
                line.append(" \"").append(text.replace("\n", "\\n")).append('"');
            }
            if (items >= 0) {
                line.append(" [").append(items).append(" items]");
            }
            if (view instanceof CompoundButton) {
                line.append(((CompoundButton) view).isChecked() ? " [on]" : " [off]");
            }
            if (view.isSelected()) {
                line.append(" [selected]");
            }
            if (!view.isEnabled()) {
                line.append(" [disabled]");
            }
            out.println(line);
            depth++;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), depth);
            }
        }
    }
}
