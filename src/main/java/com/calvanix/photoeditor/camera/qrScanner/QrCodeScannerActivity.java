package com.calvanix.photoeditor.camera.qrScanner;

import android.os.Bundle;
import android.text.TextUtils;

import com.calvanix.photoeditor.base.BaseActivity;
import com.calvanix.photoeditor.event.EventLogger;

/**
 * Scans a QR code with the camera. Opened from the camera's "more" menu ("from" = "main") and
 * from the notification toolbar ("from" = "notification", with the event to send in
 * "send_event").
 */
public class QrCodeScannerActivity extends BaseActivity {
    private String from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        from = getIntent().getStringExtra("from");
        String sendEvent = getIntent().getStringExtra("send_event");
        if (!TextUtils.isEmpty(sendEvent)) {
            EventLogger.logEvent(sendEvent);
        }
        // TODO(#12): the scanner itself (camera preview and decoding) needs a QR decoder, e.g.
        // com.google.zxing:core, which the build does not have yet; until then the screen closes.
        finish();
    }
}
