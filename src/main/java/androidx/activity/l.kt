package androidx.activity

import android.app.ActivityManager
import android.app.NotificationManager
import android.app.admin.DevicePolicyManager
import android.content.ClipboardManager
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.net.ConnectivityManager
import android.os.Binder
import android.os.Build
import android.os.UserManager
import android.util.Base64

import androidx.activity.result.ActivityResultRegistry
import androidx.room.InvalidationTracker
import androidx.sqlite.db.framework.FrameworkSQLiteDatabase

import com.github.shadowsocks.Core
import com.github.shadowsocks.utils.DeviceStorageApp
import com.google.firebase.sessions.ProcessData
import com.inmobi.ads.InMobiBanner
import com.inmobi.media.Ba
import com.inmobi.media.Ej
import com.inmobi.media.G0
import com.inmobi.media.If

import kotlin.jvm.functions.Function0
import kotlin.text.CharDirectionality

import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer

/**
 * Each value of a selects one supplier in invoke, evaluated on every call; values outside 0 to 27
 * fall through to If.d().
 */
class l(@JvmField val a: Int) : Function0<Any?> {

    /**
     * The tracker argument is ignored; this constructor always selects branch 2, which returns
     * Unit.
     */
    constructor(tracker: InvalidationTracker) : this(2)

    override fun invoke(): Any? {
        when (a) {
            0 -> return ImmLeaksCleaner.a()
            1 -> return ActivityResultRegistry.a()
            2 -> return Unit
            3 -> return true
            4 -> return FrameworkSQLiteDatabase.d()
            5 -> return FrameworkSQLiteDatabase.a()
            6 -> {
                // Nothing here catches ClassNotFoundException or NoSuchFieldException, so a
                // runtime lacking this class or field makes invoke throw.
                val declaredField =
                    Class.forName("java.lang.ProcessManager\$ProcessImpl").getDeclaredField("pid")
                // Without this, reading the private pid field through the returned Field throws
                // IllegalAccessException.
                declaredField.setAccessible(true)
                return declaredField
            }
            7 -> {
                return MapSerializer(String.serializer(), ProcessData.serializer())
            }
            // The !! turns an unavailable service into a NullPointerException, as in branches 12
            // to 15.
            8 -> return Core.a().getSystemService(UserManager::class.java)!!
            9 -> {
                val packageName = Core.a().getPackageName()
                return Core.f(packageName)
            }
            10 -> {
                // When the field Core.a is null, the result of Core.a() is returned without the
                // DeviceStorageApp wrapper.
                return if (Core.a == null) Core.a() else DeviceStorageApp(Core.a())
            }
            11 -> {
                // Stays false when the manager is missing or the status query throws, so callers
                // get false instead of an exception.
                var isInDirectBootMode = false
                try {
                    val devicePolicyManager = Core.a().getSystemService(DevicePolicyManager::class.java)
                    isInDirectBootMode = devicePolicyManager != null &&
                        devicePolicyManager.getStorageEncryptionStatus() == 5
                } catch (e: RuntimeException) {
                    // Treated as not supported.
                }
                return isInDirectBootMode
            }
            12 -> return Core.a().getSystemService(ActivityManager::class.java)!!
            13 -> return Core.a().getSystemService(ClipboardManager::class.java)!!
            14 -> return Core.a().getSystemService(ConnectivityManager::class.java)!!
            15 -> return Core.a().getSystemService(NotificationManager::class.java)!!
            16 -> {
                val packageInfo = Core.h.getValue() as PackageInfo
                val certificates: Array<Signature>?
                if (Build.VERSION.SDK_INT >= 28) {
                    val signingInfo = packageInfo.signingInfo
                    certificates = signingInfo?.getApkContentsSigners()
                } else {
                    certificates = packageInfo.signatures
                }
                // The app's own signers plus two additional trusted certificates.
                val signatures = certificates!!.toSet()
                // The set drops duplicate signers, and Signature equality compares the encoded
                // bytes, so each fixed certificate only grows the set when it is not already among
                // the app's signers.
                val withFirst = signatures + Signature(
                    Base64.decode(
                        "\n                    |MIIDWzCCAkOgAwIBAgIEUzfv8DANBgkqhkiG9w0BAQsFADBdMQswCQYDVQQGEwJD\n                    |TjEOMAwGA1UECBMFTXlnb2QxDjAMBgNVBAcTBU15Z29kMQ4wDAYDVQQKEwVNeWdv\n                    |ZDEOMAwGA1UECxMFTXlnb2QxDjAMBgNVBAMTBU15Z29kMCAXDTE0MDUwMjA5MjQx\n                    |OVoYDzMwMTMwOTAyMDkyNDE5WjBdMQswCQYDVQQGEwJDTjEOMAwGA1UECBMFTXln\n                    |b2QxDjAMBgNVBAcTBU15Z29kMQ4wDAYDVQQKEwVNeWdvZDEOMAwGA1UECxMFTXln\n                    |b2QxDjAMBgNVBAMTBU15Z29kMIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKC\n                    |AQEAjm5ikHoP3w6zavvZU5bRo6Birz41JL/nZidpdww21q/G9APA+IiJMUeeocy0\n                    |L7/QY8MQZABVwNq79LXYWJBcmmFXM9xBPgDqQP4uh9JsvazCI9bvDiMn92mz9HiS\n                    |Sg9V4KGg0AcY0r230KIFo7hz+2QBp1gwAAE97myBfA3pi3IzJM2kWsh4LWkKQMfL\n                    |M6KDhpb4mdDQnHlgi4JWe3SYbLtpB6whnTqjHaOzvyiLspx1tmrb0KVxssry9KoX\n                    |YQzl56scfE/QJX0jJ5qYmNAYRCb4PibMuNSGB2NObDabSOMAdT4JLueOcHZ/x9tw\n                    |agGQ9UdymVZYzf8uqc+29ppKdQIDAQABoyEwHzAdBgNVHQ4EFgQUBK4uJ0cqmnho\n                    |6I72VmOVQMvVCXowDQYJKoZIhvcNAQELBQADggEBABZQ3yNESQdgNJg+NRIcpF9l\n                    |YSKZvrBZ51gyrC7/2ZKMpRIyXruUOIrjuTR5eaONs1E4HI/uA3xG1eeW2pjPxDnO\n                    |zgM4t7EPH6QbzibihoHw1MAB/mzECzY8r11PBhDQlst0a2hp+zUNR8CLbpmPPqTY\n                    |RSo6EooQ7+NBejOXysqIF1q0BJs8Y5s/CaTOmgbL7uPCkzArB6SS/hzXgDk5gw6v\n                    |wkGeOtzcj1DlbUTvt1s5GlnwBTGUmkbLx+YUje+n+IBgMbohLUDYBtUHylRVgMsc\n                    |1WS67kDqeJiiQZvrxvyW6CZZ/MIGI+uAkkj3DqJpaZirkwPgvpcOIrjZy0uFvQM=\n                  ",
                        0
                    )
                )
                return withFirst + Signature(
                    Base64.decode(
                        "\n                    |MIICQzCCAaygAwIBAgIETV9OhjANBgkqhkiG9w0BAQUFADBmMQswCQYDVQQGEwJjbjERMA8GA1UE\n                    |CBMIU2hhbmdoYWkxDzANBgNVBAcTBlB1ZG9uZzEUMBIGA1UEChMLRnVkYW4gVW5pdi4xDDAKBgNV\n                    |BAsTA1BQSTEPMA0GA1UEAxMGTWF4IEx2MB4XDTExMDIxOTA1MDA1NFoXDTM2MDIxMzA1MDA1NFow\n                    |ZjELMAkGA1UEBhMCY24xETAPBgNVBAgTCFNoYW5naGFpMQ8wDQYDVQQHEwZQdWRvbmcxFDASBgNV\n                    |BAoTC0Z1ZGFuIFVuaXYuMQwwCgYDVQQLEwNQUEkxDzANBgNVBAMTBk1heCBMdjCBnzANBgkqhkiG\n                    |9w0BAQEFAAOBjQAwgYkCgYEAq6lA8LqdeEI+es9SDX85aIcx8LoL3cc//iRRi+2mFIWvzvZ+bLKr\n                    |4Wd0rhu/iU7OeMm2GvySFyw/GdMh1bqh5nNPLiRxAlZxpaZxLOdRcxuvh5Nc5yzjM+QBv8ECmuvu\n                    |AOvvT3UDmA0AMQjZqSCmxWIxc/cClZ/0DubreBo2st0CAwEAATANBgkqhkiG9w0BAQUFAAOBgQAQ\n                    |Iqonxpwk2ay+Dm5RhFfZyG9SatM/JNFx2OdErU16WzuK1ItotXGVJaxCZv3u/tTwM5aaMACGED5n\n                    |AvHaDGCWynY74oDAopM4liF/yLe1wmZDu6Zo/7fXrH+T03LBgj2fcIkUfN1AA4dvnBo8XWAm9VrI\n                    |1iNuLIssdhDz3IL9Yg==\n                  ",
                        0
                    )
                )
            }
            17 -> {
                // Outside an incoming binder transaction this reports the current process's own
                // user handle.
                return Binder.getCallingUserHandle().hashCode()
            }
            18 -> {
                // Keys are each entry's value; if two entries shared a value, associateBy would
                // keep the later one.
                return CharDirectionality.entries.associateBy { it.value }
            }
            19 -> return InMobiBanner.e()
            20 -> return Ba.b()
            21 -> return Ej.f()
            22 -> return Ej.A()
            23 -> return Ej.C()
            24 -> return G0.a()
            25 -> return G0.b()
            26 -> return If.a()
            27 -> return If.e()
            else -> return If.d()
        }
    }
}
