package com.calvanix.photoeditor.testing;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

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

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * The app's start (tools/start.sh): the app in Robolectric, its host, from the launcher's intent
 * (or another intent of the manifest) with the permissions granted and the backend stand-in on
 * 127.0.0.1. It prints what the screen shows and writes a PNG of it, then takes the script's steps
 * as a user's fingers would: "tap ID_OR_TEXT", "type ID TEXT", "back". Not a test: surefire runs it
 * only when it is named.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceAudioRecord.class, qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @ClassRule
    public static final BackendStandIn BACKEND = new BackendStandIn();

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final Deque<Intent> started = new ArrayDeque<>();
    private File outDir;
    private PrintStream out;
    private int shots;

    @Test
    public void run() throws Exception {
        File script = new File(System.getProperty("start.script", "target/start/script.txt"));
        outDir = script.getAbsoluteFile().getParentFile();
        out = new PrintStream(new FileOutputStream(new File(outDir, "screens.txt")), true, "UTF-8");
        List<String> lines = script.exists() ? Files.readAllLines(script.toPath(), StandardCharsets.UTF_8) : new ArrayList<>();

        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<String> steps = new ArrayList<>();
        for (String line : lines) {
            String[] word = line.trim().split(" ", 2);
            String arg = word.length > 1 ? word[1].trim() : "";
            if (word[0].equals("action")) {
                intent = new Intent(arg);
            } else if (word[0].equals("link")) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(arg));
            } else if (word[0].equals("activity")) {
                intent = new Intent().setClassName(app, arg.startsWith(".") ? app.getPackageName() + arg : arg);
            } else if (word[0].equals("extra")) {
                putExtra(intent, arg);
            } else if (!word[0].isEmpty()) {
                steps.add(line.trim());
            }
        }
        launch(intent);
        show("start: " + intent);
        for (String step : steps) {
            perform(step);
            show(step);
        }
    }

    /** "KEY=VALUE" as a String extra, "KEY=int:3" or "KEY=bool:true" as those types. */
    private static void putExtra(Intent intent, String extra) {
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

    private void launch(Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (intent.getComponent() == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info == null) {
                out.println("!! nothing in the manifest handles " + intent);
                return;
            }
            intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        }
        ActivityController<? extends Activity> parent = stack.peek();
        if (parent != null) {
            parent.pause();
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        stack.push(Robolectric.buildActivity(type, intent).setup());
        started.push(intent);
        if (parent != null) {
            parent.stop();
        }
        settle();
    }

    private void perform(String step) throws Exception {
        String[] word = step.split(" ", 3);
        Activity activity = stack.peek().get();
        if (word[0].equals("back")) {
            View window = topWindow();
            long now = SystemClock.uptimeMillis();
            window.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
            window.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
        } else if (word[0].equals("tap") && word.length > 1) {
            View view = find(step.substring(4).trim());
            if (view == null) {
                out.println("!! no view shown with id or text '" + step.substring(4).trim() + "'");
                return;
            }
            tap(view);
        } else if (word[0].equals("type") && word.length > 2) {
            View view = find(word[1]);
            if (!(view instanceof EditText)) {
                out.println("!! no text field shown with id '" + word[1] + "'");
                return;
            }
            view.requestFocus();
            ((EditText) view).append(word[2]);
        } else {
            out.println("!! unknown step '" + step + "' (tap ID_OR_TEXT, type ID TEXT, back)");
            return;
        }
        settle();
        follow(activity);
    }

    /** Starts what the step started, and closes what it finished, handing back its result. */
    private void follow(Activity before) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())
                    || next.getComponent() == null && app.getPackageManager().resolveActivity(next, 0) != null) {
                launch(next);
            } else {
                out.println(">> started outside the app: " + next);
            }
        }
        while (stack.size() > 1 && stack.peek().get().isFinishing()) {
            ActivityController<? extends Activity> done = stack.pop();
            Intent request = started.pop();
            ShadowActivity finished = shadowOf(done.get());
            done.pause().stop().destroy();
            ActivityController<? extends Activity> parent = stack.peek();
            try {
                shadowOf(parent.get()).receiveResult(request, finished.getResultCode(), finished.getResultIntent());
            } catch (RuntimeException notForResult) {
                // started with startActivity: no result to hand back
            }
            parent.restart().resume();
            settle();
        }
        if (stack.size() == 1 && stack.peek().get().isFinishing()) {
            out.println(">> the app's last screen finished");
        }
    }

    private void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        View window = view.getRootView();
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        window.dispatchTouchEvent(down);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        window.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }

    /** Runs the main looper and lets background work arrive: 3 s of the app's time. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** The windows of the top screen: its own, then its dialogs and popups, the topmost last. */
    private List<View> windows() throws Exception {
        Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        Field field = global.getClass().getDeclaredField("mViews");
        field.setAccessible(true);
        @SuppressWarnings("unchecked")
        List<View> all = new ArrayList<>((List<View>) field.get(global));
        Activity top = stack.peek().get();
        List<View> windows = new ArrayList<>();
        windows.add(top.getWindow().getDecorView());
        for (View window : all) {
            if (window.isShown() && !windows.contains(window) && activityOf(window.getContext()) == top) {
                windows.add(window); // its dialogs and popups, shown before or after its own window
            }
        }
        return windows;
    }

    private static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    private View topWindow() throws Exception {
        List<View> windows = windows();
        return windows.get(windows.size() - 1);
    }

    private View find(String idOrText) throws Exception {
        int id = RuntimeEnvironment.getApplication().getResources()
                .getIdentifier(idOrText, "id", RuntimeEnvironment.getApplication().getPackageName());
        List<View> windows = windows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View found = find(windows.get(i), id, idOrText);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View find(View view, int id, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (id != 0 && view.getId() == id || text.equals(label(view))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View found = find(group.getChildAt(i), id, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String label(View view) {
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
        File png = new File(outDir, String.format("%02d-%s.png", shots++, activity.getClass().getSimpleName()));
        View decor = windows.get(0);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        for (View window : windows.subList(1, windows.size())) {
            canvas.drawColor(Color.argb(96, 0, 0, 0));
            canvas.save();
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
        if (!view.isShown()) {
            return;
        }
        String id = "";
        if (view.getId() != View.NO_ID) {
            try {
                id = " #" + view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException generated) {
                id = "";
            }
        }
        String text = label(view);
        if (!id.isEmpty() || text != null) {
            StringBuilder line = new StringBuilder();
            for (int i = 0; i < depth; i++) {
                line.append("  ");
            }
            line.append(view.getClass().getSimpleName()).append(id);
            if (text != null) {
                line.append(" \"").append(text.replace("\n", "\\n")).append('"');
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
