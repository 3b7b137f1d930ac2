package net.quaritor.snap.utils

import android.Manifest
import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.annotation.RequiresApi
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

object NotificationHelper {
    /**
     * Проверяет, что канал [channelId] существует и его важность (importance)
     * не равна [NotificationManager.IMPORTANCE_NONE].
     */
    fun isChannelImportanceEnabled(context: Context, channelId: String): Boolean {
        // Channels exist only from API 26, so older devices count as enabled.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return true
        }

        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val channel = notificationManager.getNotificationChannel(channelId)
        // A channel that was never created counts as disabled, the same as one the user turned
        // off.
        return channel != null && channel.importance != NotificationManager.IMPORTANCE_NONE
    }

    fun areNotificationsEnabled(context: Context): Boolean {
        val notificationManagerCompat = NotificationManagerCompat.from(context)
        return notificationManagerCompat.areNotificationsEnabled()
    }

    /**
     * The permission is checked first, so from API 33 a denied permission reports false whatever
     * the channel's state.
     */
    fun isChannelEnabled(context: Context, channelId: String): Boolean {
        if (!hasPostNotificationPermission(context)) {
            return false
        }
        return isChannelImportanceEnabled(context, channelId)
    }

    fun createNotificationChannel(context: Context, channelId: String, channelName: String) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            // Creating only when absent keeps any importance the user has since changed.
            // Importance is fixed here at LOW.
            if (notificationManager.getNotificationChannel(channelId) == null) {
                val channel = NotificationChannel(
                    channelId,
                    channelName,
                    NotificationManager.IMPORTANCE_LOW
                )
                notificationManager.createNotificationChannel(channel)
            }
        }
    }

    fun hasNotificationChannel(context: Context, channelId: String): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            return notificationManager.getNotificationChannel(channelId) != null
        }
        // Below API 26 there are no channels, so every id is reported as present.
        return true
    }

    /**
     * Проверяет, выдано ли разрешение [android.Manifest.permission.POST_NOTIFICATIONS].
     */
    fun hasPostNotificationPermission(context: Context): Boolean {
        // Below API 33 this permission is not granted at runtime, so it counts as held.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) ==
                PackageManager.PERMISSION_GRANTED
        }
        return true
    }

    fun hasActivityPostNotificationPermission(activity: Activity): Boolean {
        // This returns false below API 33, unlike hasPostNotificationPermission, which returns
        // true there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return false
        }
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) ==
            PackageManager.PERMISSION_GRANTED
    }

    fun openAppNotificationSettings(context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
            // NEW_TASK allows starting from a non-Activity context, such as a service or the
            // application.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        } else {
            // Below API 26 there is no per-app notification screen, so the general app details
            // screen opens instead.
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            intent.data = Uri.fromParts("package", context.packageName, null)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }
    }

    /**
     * Открывает системный экран настроек конкретного канала уведомлений.
     */
    fun openChannelNotificationSettings(context: Context, channelId: String) {
        // Below API 26 this does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val intent = Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
            intent.putExtra(Settings.EXTRA_CHANNEL_ID, channelId)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }
    }

    /**
     * The result arrives in the activity's onRequestPermissionsResult with the same requestCode.
     */
    @RequiresApi(api = Build.VERSION_CODES.TIRAMISU)
    fun requestPostNotificationPermission(activity: Activity, requestCode: Int) {
        ActivityCompat.requestPermissions(
            activity,
            arrayOf(Manifest.permission.POST_NOTIFICATIONS),
            requestCode)
    }
}
