/*
 * Keeps a foreground service alive whose notification is a custom layout of six shortcut buttons,
 * each firing its own PendingIntent into an activity of the app. Every start re-reads the
 * notification-bar setting: when it is off the service removes its notification and stops,
 * otherwise it rebuilds the whole notification, registers the channel on Android O and later, and
 * posts it with startForeground. Because it returns START_STICKY, a restart by the system reruns
 * the same check and rebuild.
 */
package com.calvanix.photoeditor.notification

import android.annotation.TargetApi
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.IBinder
import android.support.v4.app.NotificationCompat
import android.widget.RemoteViews
import com.bytedance.common.utility.g
import com.calvanix.photoeditor.MainActivity
import com.calvanix.photoeditor.R
import com.calvanix.photoeditor.camera.qrScanner.QrCodeScannerActivity
import com.calvanix.photoeditor.common.main.AppSettings
import com.calvanix.photoeditor.setting.NotificationSettingsActivity

class ToolbarService : Service() {
    private val TAG = "ToolbarService"
    /**
     * The same id on every start makes startForeground replace the existing notification instead
     * of adding another.
     */
    private val notificationId = 888
    /**
     * Used both to register the channel and by the builder, so the notification lands in that
     * channel.
     */
    private val channelId = "CalvaNix Notification Channel"

    /**
     * Distinct request codes keep the PendingIntents apart: camera and filter both target
     * MainActivity and differ only in extras, which PendingIntent matching ignores, so with one
     * shared code FLAG_UPDATE_CURRENT would make both buttons carry the extras of whichever was
     * built last.
     */
    private val cameraRequestCode = 0x102
    private val galleryRequestCode = 0x103
    private val collageRequestCode = 0x104
    private val filterRequestCode = 0x105
    private val qrRequestCode = 0x106
    private val moreRequestCode = 0x107

    override fun onBind(intent: Intent): IBinder? {
        throw UnsupportedOperationException("Not yet implemented")
    }

    /**
     * The annotation only silences the API-level check; the O-only calls below stay guarded by the
     * SDK_INT test.
     */
    @TargetApi(Build.VERSION_CODES.O)
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        g.e(TAG, "onStartCommand isNotificationBarOn=" + AppSettings.getInstance().isNotificationBarOn)
        // When the setting is off, the notification is removed, the service stops and the system
        // won't restart it.
        if(!AppSettings.getInstance().isNotificationBarOn) {
            stopForeground(true)
            stopSelf()
            return Service.START_NOT_STICKY
        }
        // The notification is drawn by another process, so its buttons can only be wired through
        // PendingIntents set on these RemoteViews.
        val customView = RemoteViews(packageName, R.layout.notification_toolbar)

        var cameraIntent = Intent(this, MainActivity::class.java)
        // Every button's intent carries a "send_event" naming that button; all but the "more"
        // intent also carry from=notification.
        cameraIntent.putExtra("send_event", "notification_camera")
        cameraIntent.putExtra("from", "notification")
        // CLEAR_TOP finishes any activities above an existing instance of the target in its task,
        // so that instance comes to the front.
        cameraIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        customView.setOnClickPendingIntent(R.id.btn_camera, PendingIntent.getActivity(this, cameraRequestCode, cameraIntent, PendingIntent.FLAG_UPDATE_CURRENT))

        // An implicit action: it opens whichever activity declares this action in its intent
        // filter.
        var galleryIntent = Intent("com.calvanix.photoeditor.GALLERY")
        galleryIntent.putExtra("send_event", "notification_gallery")
        galleryIntent.putExtra("from", "notification")
        galleryIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        customView.setOnClickPendingIntent(R.id.btn_gallery, PendingIntent.getActivity(this, galleryRequestCode, galleryIntent, PendingIntent.FLAG_UPDATE_CURRENT))

        // Resolved through an intent filter that matches the URI's scheme and host rather than a
        // named class.
        var collageIntent = Intent(Intent.ACTION_VIEW, Uri.parse("snssdk1138://collage_gallery"))
        collageIntent.putExtra("send_event", "notification_collage")
        collageIntent.putExtra("from", "notification")
        collageIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        customView.setOnClickPendingIntent(R.id.btn_collage, PendingIntent.getActivity(this, collageRequestCode, collageIntent, PendingIntent.FLAG_UPDATE_CURRENT))

        var filterIntent = Intent(this, MainActivity::class.java)
        // Same target class as the camera button; only navigate_action 2 and the event name tell
        // the two apart.
        filterIntent.putExtra("navigate_action", 2)
        filterIntent.putExtra("send_event", "notification_filter")
        filterIntent.putExtra("from", "notification")
        filterIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        customView.setOnClickPendingIntent(R.id.btn_filter, PendingIntent.getActivity(this, filterRequestCode, filterIntent, PendingIntent.FLAG_UPDATE_CURRENT))

        var qrIntent = Intent(this, QrCodeScannerActivity::class.java)
        qrIntent.putExtra("send_event", "notification_qr")
        qrIntent.putExtra("from", "notification")
        qrIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        customView.setOnClickPendingIntent(R.id.btn_qrcode, PendingIntent.getActivity(this, qrRequestCode, qrIntent, PendingIntent.FLAG_UPDATE_CURRENT))

        var moreIntent = Intent(this, NotificationSettingsActivity::class.java)
        moreIntent.putExtra("send_event", "notification_more")
        moreIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        customView.setOnClickPendingIntent(R.id.btn_more, PendingIntent.getActivity(this, moreRequestCode, moreIntent, PendingIntent.FLAG_UPDATE_CURRENT))

        // Channels exist only from O on; running this on every start does no harm, since
        // re-creating a channel with an existing id only updates its name and description.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Create the NotificationChannel
            val name = getString(R.string.shortcuts_in_notification_bar)
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val mChannel = NotificationChannel(channelId, name, importance)
            mChannel.description = getString(R.string.camera)
            // Register the channel with the system
            notificationManager.createNotificationChannel(mChannel)
        }
        // The channel id is ignored by the compat builder on versions before O.
        val notification = NotificationCompat.Builder(applicationContext, channelId)
                .setContent(customView)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.ic_notification_eyeu)
                .build()
        startForeground(notificationId, notification)

        // The system may restart the service with a null intent after killing it; the intent is
        // never read, so a restart just rebuilds the notification.
        return Service.START_STICKY
    }

}
