/*
 * Uses Robolectric's shadow application to grant permissions step by step and checks the static
 * flags that PermissionUtils.checkPermissions sets. With camera and audio granted it returns true,
 * with hasCamera set and hasStorage clear; after storage is granted, a second call sets
 * hasStorage.
 */
package com.calvanix.photoeditor.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PermissionUtilsTest {

    @Test
    public void checkPermissionsReportsMissingStorage() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);

        assertTrue(PermissionUtils.checkPermissions(app));
        assertTrue(PermissionUtils.hasCamera);
        assertFalse(PermissionUtils.hasStorage);

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PermissionUtils.checkPermissions(app);
        assertTrue(PermissionUtils.hasStorage);
    }
}
