package app.ui

import android.content.Context
import android.provider.Settings
import java.net.NetworkInterface
import java.util.Locale

/** Device facts for the settings panel's 本机信息 page. */
object DeviceUtils {
    /**
     * The hardware address of the first interface that is up and not loopback, as "AA:BB:..", or
     * null when none can be read (newer Android hides it, or gives 02:00:00:00:00:00).
     */
    @JvmStatic
    fun getMacAddress(): String? = try {
        NetworkInterface.getNetworkInterfaces()?.toList().orEmpty()
            .filter { NetworkInfoMapper(3).invoke(it) as Boolean }
            .firstNotNullOfOrNull { (NetworkInfoMapper(1).invoke(it) as ByteArray?)?.takeIf { mac -> mac.isNotEmpty() } }
            ?.joinToString(":") { NetworkInfoMapper(2).invoke(it) as String }
    } catch (_: Exception) {
        null
    }

    /** The device's ANDROID_ID, "" when there is none (sent as the client's device id). */
    @JvmStatic
    fun getDeviceId(context: Context): String = try {
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
    } catch (_: Exception) {
        ""
    }

    /** A byte count for display: "3.5 GB" from 1 GB up, else "512 MB". */
    @JvmStatic
    fun formatSize(bytes: Long): String {
        val gb = bytes / (1024.0 * 1024.0 * 1024.0)
        return if (gb >= 1.0) String.format(Locale.US, "%.1f GB", gb) else "${bytes / (1024 * 1024)} MB"
    }
}
