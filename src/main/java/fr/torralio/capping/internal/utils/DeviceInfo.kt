/*
 * Returns a device identifier: the system ANDROID_ID when one is available, otherwise a random
 * UUID that is generated once and kept in the private "capping" preferences.
 */
package fr.torralio.capping.internal.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.provider.Settings
import java.util.UUID

@SuppressLint("HardwareIds")
internal class DeviceInfo(private val context: Context) {

    private val preferences: SharedPreferences =
        context.applicationContext.getSharedPreferences("capping", Context.MODE_PRIVATE)

    fun getDeviceId(): String {
        return try {
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
                ?: preferences.getString("capping_install_id", null) ?: run {
                val id = UUID.randomUUID().toString()
                preferences.edit().putString("capping_install_id", id).apply()
                id
            }
        } catch (e: Exception) {
            // Reached if the system lookup throws. It falls back to the same stored-or-generated
            // id, and because apply() updates the in-memory preferences at once, later calls in
            // this process get the same value.
            preferences.getString("capping_install_id", null) ?: run {
                val id = UUID.randomUUID().toString()
                preferences.edit().putString("capping_install_id", id).apply()
                id
            }
        }
    }
}
