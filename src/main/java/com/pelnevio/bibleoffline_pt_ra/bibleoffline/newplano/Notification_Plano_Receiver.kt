/*
 * Posts the reminder notification when a plan alarm fires and builds the intent that a tap opens.
 * The plan code picks the overview screen, onlineDays looks up an online plan's length in Remote
 * Config, and the notId extra keys both the notification and its pending intent.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.Gson
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.boasvindas.BoasVindasAnimation
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.model.RemotePlanoConfig
import com.pelnevio.bibleoffline_ru_synodal_1876.R

/**
 * The daily plan reminder (alarm of the plan overviews): a notification with the plan's title
 * ("titPlano") that opens the plan (an online plan with its day count). "imgPlano" is the plan code
 * the overview was opened with; "notId" (the code's hash) tells the plans' notifications apart.
 */
class Notification_Plano_Receiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // id serves as the notification id and as the PendingIntent request code, so each plan
        // keeps its own notification and intent. A repeat for the same plan replaces both; a
        // missing extra gives 0.
        val id = intent.getIntExtra("notId", 0)
        val title = intent.getStringExtra("titPlano")
        val code = intent.getStringExtra("imgPlano")
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist only from API 26 on, and creating an existing channel again changes
        // nothing.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(
                NotificationChannel(CHANNEL, context.getString(R.string.options_section_plans), NotificationManager.IMPORTANCE_DEFAULT)
            )
        }
        // Codes that start with "internet_" open BoasVindasAnimation; any other code, or none,
        // opens ReflexaoTextoActivityAnimation.
        val overview = if (code?.startsWith("internet_") == true) BoasVindasAnimation::class.java else ReflexaoTextoActivityAnimation::class.java
        val open = Intent(context, overview)
            .putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO, code)
            .putExtra(ReflexaoTextoActivityAnimation.EXTRA_TITULO, title)
            .putExtra(ReflexaoTextoActivityAnimation.EXTRA_IMAGE, code)
            .putExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB_TOTAL, onlineDays(code))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val notification = NotificationCompat.Builder(context, CHANNEL)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(title)
            .setContentText(context.getString(R.string.plano_lembrete))
            .setAutoCancel(true)
            .setContentIntent(PendingIntent.getActivity(context, id, open, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
            .build()
        manager.notify(id, notification)
    }

    /** An online plan's day count (as SearchPlanoActivity hands it on): its date_cod in Remote Config's catalogue. */
    private fun onlineDays(code: String?): String? {
        val catalogue = Gson().fromJson(FirebaseRemoteConfig.getInstance().getString("planos_online_destaque"), RemotePlanoConfig::class.java)
        // A code missing from string_cod gives -1, and getOrNull then returns null. An empty
        // config string makes Gson return null. Either way the day-count extra is null.
        return catalogue?.getDate_cod()?.getOrNull(catalogue.getString_cod().indexOf(code))?.toString()
    }

    companion object {
        const val CHANNEL = "planos"
    }
}
