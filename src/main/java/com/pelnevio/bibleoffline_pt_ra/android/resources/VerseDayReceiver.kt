/*
 * Handles the daily alarm broadcast by posting a single notification. Tapping it opens the
 * verse-of-the-day activity and dismisses the notification.
 */
package com.pelnevio.bibleoffline_pt_ra.android.resources

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import com.pelnevio.bibleoffline_ru_synodal_1876.R

/** The daily alarm of ResourceUtils.scheduleVerseDay: a notification that opens the verse of the day. */
class VerseDayReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Notification channels exist only from Android O. Creating a channel whose id already
        // exists leaves that channel in place, so running this on every alarm is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(
                NotificationChannel(CHANNEL, context.getString(R.string.verseday_title), NotificationManager.IMPORTANCE_DEFAULT)
            )
        }
        // The target activity is named by a string, so renaming or moving it needs this literal
        // changed too.
        val open = Intent().setClassName(context, "com.pelnevio.bibleoffline_pt_ra.bibleoffline.devocional.VerseDayActivity")
        val notification = NotificationCompat.Builder(context, CHANNEL)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(context.getString(R.string.verseday_title))
            .setContentText(context.getString(R.string.verseday_text))
            .setAutoCancel(true)
            .setContentIntent(PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_IMMUTABLE))
            .build()
        // The fixed id makes a new notification replace one still showing, instead of stacking.
        manager.notify(NOTIFICATION_ID, notification)
    }

    companion object {
        const val CHANNEL = "verseday"
        const val NOTIFICATION_ID = 1876
    }
}
