/*
 * Runs ToolbarService the way the system would. The test takes the service start that an activity
 * requested from the shadow application and builds the service with that same intent. The switch
 * test turns the shortcut on and checks for a foreground notification, then turns it off and
 * expects the service to remove it and stop itself. The MainActivity test inflates the
 * notification's RemoteViews into a plain FrameLayout and clicks each button, checking which
 * screen its pending intent opens.
 */
package com.calvanix.photoeditor.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.FrameLayout;
import android.view.View;
import android.widget.Switch;

import com.calvanix.photoeditor.testing.ClickGuard;
import com.calvanix.photoeditor.MainActivity;
import com.calvanix.photoeditor.R;
import com.calvanix.photoeditor.camera.qrScanner.QrCodeScannerActivity;
import com.calvanix.photoeditor.gallery.CollageGalleryActivity;
import com.calvanix.photoeditor.gallery.GalleryActivity;
import com.calvanix.photoeditor.setting.NotificationSettingsActivity;
import com.calvanix.photoeditor.testing.BackendStandIn;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** The notification shortcut bar: MainActivity starts it, the notification settings switch turns it off and on. */
@RunWith(RobolectricTestRunner.class)
public class ToolbarServiceTest {
    @ClassRule
    public static final BackendStandIn BACKEND = new BackendStandIn();

    @Before
    public void resetClickGuard() throws Exception {
        // ClickGuard is reset through a static call before each test, so clicks from an earlier
        // test leave nothing behind.
        ClickGuard.reset();
    }

    /**
     * The shadow of this application records the services and activities started during a test;
     * run() and click() read them from it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Runs the service for the start request the app made, as the system does. */
    private ServiceController<ToolbarService> run() {
        // getNextStartedService removes the recorded start, so each run() uses one request, in the
        // order they were made.
        Intent start = shadowOf(app).getNextStartedService();
        assertNotNull("service started", start);
        assertEquals(ToolbarService.class.getName(), start.getComponent().getClassName());
        // startCommand(0, 1) delivers the intent to onStartCommand with flags 0 and start id 1, as
        // a first start would.
        return Robolectric.buildService(ToolbarService.class, start).create().startCommand(0, 1);
    }

    @Test
    public void switchTurnsTheBarOnThenOff() {
        NotificationSettingsActivity settings = Robolectric.buildActivity(NotificationSettingsActivity.class).setup().get();
        Switch shortcut = settings.findViewById(R.id.shortcut_switch);
        // The switch must start unchecked when no setting has been saved.
        assertFalse("off by default", shortcut.isChecked());

        shortcut.performClick();
        ToolbarService service = run().get();
        assertNotNull("notification up", shadowOf(service).getLastForegroundNotification());
        assertFalse(shadowOf(service).isStoppedBySelf());

        // Turning the switch off also arrives as a service start; the new instance must drop its
        // notification and stop itself.
        shortcut.performClick();
        ToolbarService again = run().get();
        assertTrue("notification removed", shadowOf(again).isForegroundStopped());
        assertTrue("service stopped", shadowOf(again).isStoppedBySelf());
    }

    /** The activity the button's pending intent starts, resolved through the manifest. */
    private Intent click(View bar, int id) {
        // Clicking an inflated RemoteViews button sends its pending intent, which shows up as an
        // activity started from the application.
        bar.findViewById(id).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("button " + app.getResources().getResourceEntryName(id), intent);
        // Some buttons send an intent without an explicit component. Resolving it through the
        // package manager fills in the class, so every caller can compare class names.
        if (intent.getComponent() == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        }
        return intent;
    }

    @Test
    public void mainActivityStartsTheBarWhoseButtonsOpenTheirScreens() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // MainActivity makes one start while the setting is still off. That start is discarded
        // here, and no second one may follow.
        shadowOf(app).getNextStartedService(); // the start with the setting off
        assertNull(shadowOf(app).getNextStartedService());
        NotificationSettingsActivity settings = Robolectric.buildActivity(NotificationSettingsActivity.class).setup().get();
        ((Switch) settings.findViewById(R.id.shortcut_switch)).performClick();
        Notification notification = shadowOf(run().get()).getLastForegroundNotification();
        // apply inflates the notification's RemoteViews into real views under a throwaway parent
        // so its buttons can be clicked.
        View bar = notification.contentView.apply(app, new FrameLayout(app));

        // Camera and filter both open MainActivity; the camera intent carries "notification" as
        // its origin, and the filter intent carries navigate_action 2.
        Intent camera = click(bar, R.id.btn_camera);
        assertEquals(MainActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals("notification", camera.getStringExtra("from"));
        assertEquals(GalleryActivity.class.getName(), click(bar, R.id.btn_gallery).getComponent().getClassName());
        assertEquals(CollageGalleryActivity.class.getName(), click(bar, R.id.btn_collage).getComponent().getClassName());
        Intent filter = click(bar, R.id.btn_filter);
        assertEquals(MainActivity.class.getName(), filter.getComponent().getClassName());
        assertEquals(2, filter.getIntExtra("navigate_action", 0));
        assertEquals(QrCodeScannerActivity.class.getName(), click(bar, R.id.btn_qrcode).getComponent().getClassName());
        assertEquals(NotificationSettingsActivity.class.getName(), click(bar, R.id.btn_more).getComponent().getClassName());
    }
}
