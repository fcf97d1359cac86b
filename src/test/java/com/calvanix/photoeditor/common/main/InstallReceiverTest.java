/*
 * Sends the install-referrer broadcast to the application under Robolectric and reads back the
 * install event that the receiver logs under the AppLogNewUtils tag, checking that each referrer
 * part arrives decoded as its own ref_ field.
 */
package com.calvanix.photoeditor.common.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class InstallReceiverTest {

    @Test
    public void installBroadcastLogsTheReferrerInParts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();

        // Decoded once, this reads utm_source=store&utm_campaign=spring%20sale&gclid, so spring
        // sale only appears after each value is decoded a second time, and gclid carries no value
        // at all.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source%3Dstore%26utm_campaign%3Dspring%2520sale%26gclid"));
        shadowOf(Looper.getMainLooper()).idle();

        JSONObject params = null;
        // If several install lines were logged, the last one wins; the JSON is whatever follows
        // the prefix.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppLogNewUtils")) {
            if (item.msg.startsWith("onEventV3 install ")) {
                params = new JSONObject(item.msg.substring("onEventV3 install ".length()));
            }
        }
        assertNotNull("no install event", params);
        assertEquals("store", params.getString("ref_utm_source"));
        assertEquals("spring sale", params.getString("ref_utm_campaign"));
        // A part with no equals sign is expected as an empty string, not as a missing key.
        assertEquals("", params.getString("ref_gclid"));
    }
}
