/*
 * A process-wide singleton whose loginType property holds no value of its own: every read and
 * write goes straight to the application's prefManager.
 */
package io.nn.lpop

import com.ixsalin.iptv.android.MyApplication

/** App-wide settings kept in the preferences. */
class SettingsHelper private constructor() {

    var loginType: String
        get() = MyApplication.getInstance().prefManager.loginType
        set(value) {
            MyApplication.getInstance().prefManager.loginType = value
        }

    companion object {
        private val instance = SettingsHelper()

        fun getInstance(): SettingsHelper = instance
    }
}
