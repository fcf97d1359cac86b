/*
 * Shows a settings screen with one switch tied to the notification bar flag in AppSettings.
 * Toggling the switch saves the flag and then starts ToolbarService.
 */
package com.calvanix.photoeditor.setting

import android.content.Intent
import android.os.Bundle
import android.widget.CompoundButton
import android.widget.Switch
import com.calvanix.photoeditor.R
import com.calvanix.photoeditor.base.BackActivity
import com.calvanix.photoeditor.common.main.AppSettings
import com.calvanix.photoeditor.notification.ToolbarService

class NotificationSettingsActivity : BackActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification_settings)
        setTitleBar(getString(R.string.settings))
        val shortCutSwitch = findViewById<Switch>(R.id.shortcut_switch)
        // The checked state is set before the listener is attached, so loading the saved value
        // does not write it back or start the service.
        shortCutSwitch.setChecked(AppSettings.getInstance().isNotificationBarOn)
        shortCutSwitch.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                // This is saved before the intent is sent.
                AppSettings.getInstance().setNotificationBarOn(isChecked)
                // Restart the toolbar service so it picks up the new setting
                var serviceIntent = Intent(applicationContext,ToolbarService::class.java)
                // The same intent with no extras is sent whether the switch is on or off, so the
                // service has to read the flag itself.
                startService(serviceIntent)
            }
        })

    }
}
