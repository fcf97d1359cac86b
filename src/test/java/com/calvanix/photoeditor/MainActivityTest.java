package com.calvanix.photoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.calvanix.photoeditor.camera.NewUICameraFragment;
import com.calvanix.photoeditor.testing.BackendStandIn;
import com.calvanix.photoeditor.testing.DeviceAudioRecord;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceAudioRecord.class)
public class MainActivityTest {
    @ClassRule
    public static final BackendStandIn BACKEND = new BackendStandIn();

    @Test
    public void startShowsTheCameraWithItsButtonsBound() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Fragment shown = controller.get().getSupportFragmentManager().findFragmentById(R.id.fragment_content);
            assertTrue("camera fragment in fragment_content", shown instanceof NewUICameraFragment);

            View more = controller.get().findViewById(R.id.iv_more);
            View popup = controller.get().findViewById(R.id.ll_pop_more);
            assertEquals(View.GONE, popup.getVisibility());
            more.performClick(); // the click listener onViewCreated sets on the bound view
            assertEquals(View.VISIBLE, popup.getVisibility());
        }
    }
}
