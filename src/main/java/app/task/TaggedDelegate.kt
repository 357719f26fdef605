/*
 * Routes callbacks from many library interfaces through one class, using an int tag to pick the
 * behaviour and a delegate object to act on. Methods that several roles share (both create
 * methods, handle, execute, construct and both then methods) switch on the tag. The other methods
 * ignore the tag and cast the delegate straight to the type they need. An instance only works in
 * the role that its tag and delegate were built for. Any other call fails with ClassCastException
 * when the delegate is cast.
 */
package app.task

import dramerex.nu3
import dramerex.pn1
import android.content.Context
import android.os.IInterface
import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.accessibility.AccessibilityViewCommand
import androidx.media3.common.util.ListenerSet
import androidx.media3.common.util.Util
import androidx.media3.exoplayer.analytics.AnalyticsListener
import androidx.media3.extractor.BinarySearchSeeker
import androidx.media3.extractor.FlacStreamMetadata
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory
import com.google.android.datatransport.runtime.TransportContext
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer
import com.google.android.datatransport.runtime.scheduling.persistence.ClientHealthMetricsStore
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnCanceledListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.android.ump.ConsentInformation
import com.google.android.ump.FormError
import com.google.firebase.appcheck.AppCheckToken
import com.google.firebase.appcheck.FirebaseAppCheck
import com.google.firebase.appcheck.internal.DefaultAppCheckToken
import com.google.firebase.appcheck.internal.DefaultAppCheckTokenResult
import com.google.firebase.appcheck.internal.DefaultFirebaseAppCheck
import com.google.firebase.appcheck.internal.DefaultTokenRefresher
import com.google.firebase.appcheck.internal.TokenRefreshManager
import com.google.firebase.appcheck.interop.AppCheckTokenListener
import com.google.firebase.appcheck.interop.InteropAppCheckTokenProvider
import com.google.firebase.auth.internal.InternalAuthProvider
import com.google.firebase.components.ComponentContainer
import com.google.firebase.components.ComponentFactory
import com.google.firebase.components.Qualified
import com.google.firebase.crashlytics.internal.CrashlyticsNativeComponent
import com.google.firebase.crashlytics.internal.CrashlyticsNativeComponentDeferredProxy
import com.google.firebase.crashlytics.internal.CrashlyticsRemoteConfigListener
import com.google.firebase.firestore.auth.FirebaseAppCheckTokenProvider
import com.google.firebase.firestore.auth.FirebaseAuthCredentialsProvider
import com.google.firebase.functions.FirebaseContextProvider
import com.google.firebase.functions.FirebaseFunctions
import com.google.firebase.functions.HttpsCallOptions
import com.google.firebase.inject.Deferred
import com.google.firebase.inject.Provider
import com.google.firebase.remoteconfig.RemoteConfigRegistrar
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler
import com.google.firebase.remoteconfig.interop.FirebaseRemoteConfigInterop
import com.google.gson.internal.ObjectConstructor
import com.google.gson.internal.UnsafeAllocator
import com.google.gson.internal.reflect.ReflectionHelper
import com.valtavo.lib.NearbyAPIHelper
import com.valtavo.lib.dialog.ManualActivationDialogTV
import com.valtavo.lib.feature.banner.BannerActivity
import com.valtavo.lib.util.SafeInsets
import io.reactivex.CompletableEmitter
import io.reactivex.functions.Consumer
import java.lang.reflect.Constructor
import java.lang.reflect.InvocationTargetException
import java.util.ArrayList
import java.util.concurrent.TimeUnit

// Shared callback: [tag] selects the behaviour, [delegate] is the object the callback acts on.
class TaggedDelegate(@JvmField val delegate: Any?, @JvmField val tag: Int) :
    OnCanceledListener, pn1, ListenerSet.Event<Any?>,
    SupportSQLiteOpenHelper.Factory, OnApplyWindowInsetsListener, Consumer<Any?>,
    SynchronizationGuard.CriticalSection<Any?>,
    SuccessContinuation<Any?, Any?>, OnFailureListener,
    ComponentFactory<Any?>, Deferred.DeferredHandler<Any?>, Continuation<Any?, Any?>, ObjectConstructor<Any?>,
    ConsentInformation.OnConsentInfoUpdateFailureListener, NearbyAPIHelper.OnMessageReceivedListener {

    // The event time is not kept; only the list is stored.
    constructor(eventTime: AnalyticsListener.EventTime?, list: List<*>?) : this(list, 2)

    /**
     * The options are not stored. Tag 23 reaches the else branch of then(Task), which treats these
     * functions as the delegate.
     */
    constructor(functions: FirebaseFunctions?, options: HttpsCallOptions?) : this(functions, 23)

    /**
     * Formats the emitted value into the banner's info text using a string resource from the
     * activity. A null value is passed to the formatter as null.
     */
    override fun accept(value: Any?) {
        (delegate as BannerActivity).run {
            infoView.text = String.format(getString(2132017944), value as Int?)
        }
    }

    /**
     * Tag 16 returns the delegate itself, so every call yields the same instance. Any other tag
     * treats the delegate as a Qualified key and has RemoteConfigRegistrar.a build the value from
     * the container.
     */
    override fun create(container: ComponentContainer): Any? {
        return when (tag) {
            16 -> delegate
            else -> RemoteConfigRegistrar.a(delegate as Qualified<*>, container)
        }
    }

    /**
     * Forwards each received message, including null, to the dialog's static handler along with
     * the dialog instance.
     */
    override fun onMessageReceived(message: String?) {
        ManualActivationDialogTV.handleMessage(delegate as ManualActivationDialogTV, message)
    }

    /**
     * Builds the helper from the context held in the delegate rather than from the incoming
     * configuration. Only the name and callback are copied across.
     */
    override fun create(configuration: SupportSQLiteOpenHelper.Configuration): SupportSQLiteOpenHelper {
        val context = delegate as Context
        val builder = SupportSQLiteOpenHelper.Configuration.builder(context)
        builder.name(configuration.name).callback(configuration.callback).noBackupDirectory(true)
            .allowDataLossOnRecovery(true)
        // Creates a new framework factory on each call, and the helper it returns uses the
        // adjusted configuration.
        return FrameworkSQLiteOpenHelperFactory().create(builder.build())
    }

    /**
     * Runs when a deferred component becomes available, and the tag picks which object receives
     * the provider.
     */
    override fun handle(provider: Provider<Any?>) {
        when (tag) {
            17 -> {
                (delegate as CrashlyticsNativeComponentDeferredProxy).run {
                    // Stores whatever the provider yields, including null, in the proxy's holder
                    // b.
                    b.set(provider.get() as CrashlyticsNativeComponent?)
                }
            }

            // Registers the listener itself with the remote config interop that the provider
            // yields.
            18 -> {
                (delegate as CrashlyticsRemoteConfigListener).run {
                    (provider.get() as FirebaseRemoteConfigInterop).a(this)
                }
            }

            20 -> {
                (delegate as FirebaseAppCheckTokenProvider).run {
                    // Locks on the token provider, so setting b and registering d with the interop
                    // form one step for any other code that locks the same object.
                    synchronized(this) {
                        val interopAppCheckTokenProvider = provider.get() as InteropAppCheckTokenProvider?
                        b = interopAppCheckTokenProvider
                        // A null provider result still clears b, but registration is skipped.
                        interopAppCheckTokenProvider?.a(d)
                    }
                }
            }

            21 -> {
                (delegate as FirebaseAuthCredentialsProvider).run {
                    synchronized(this) {
                        // b is assigned before c() and b.c(a) run, so both of those calls see the
                        // new auth provider.
                        b = provider.get() as InternalAuthProvider?
                        c()
                        b.c(a)
                    }
                }
            }

            else -> {
                (delegate as FirebaseContextProvider).run {
                    // Any other tag treats the delegate as a FirebaseContextProvider.
                    val interopAppCheckTokenProvider = provider.get() as InteropAppCheckTokenProvider?
                    d.set(interopAppCheckTokenProvider)
                    // d is set before the non-null assertion, so a null provider result leaves d
                    // holding null and then throws.
                    interopAppCheckTokenProvider!!.a(com.google.firebase.functions.a_2())
                }
            }
        }
    }

    /**
     * Runs inside the synchronization guard's critical section and returns the selected store
     * call's result. Tag 8 loads client metrics, tag 9 cleans up the event store, and tag 10 or
     * any other tag returns null.
     */
    override fun execute(): Any? {
        when (tag) {
            8 -> return (delegate as ClientHealthMetricsStore).loadClientMetrics()
            9 -> return (delegate as EventStore).cleanUp()
            10 -> {
                return null
            }

            else -> {
                    return null
            }
        }
    }

    /**
     * Applies only the top and bottom safe insets as padding and keeps the view's current left and
     * right padding.
     */
    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val paddedView = delegate as View?
        val safeInsets = SafeInsets.getSafeInsets(insets, false)
        // If the delegate is null, no padding is applied.
        paddedView?.setPadding(paddedView.paddingLeft, safeInsets.top, paddedView.paddingRight, safeInsets.bottom)
        // Returns the insets unchanged, so they are passed on exactly as received.
        return insets
    }

    /**
     * Tag 26 calls a no-arg constructor. Any other tag allocates an instance of the class through
     * UnsafeAllocator, which does not run constructors.
     */
    override fun construct(): Any? {
        when (tag) {
            26 -> {
                val constructor = delegate as Constructor<*>
                try {
                    return constructor.newInstance()
                } catch (e: InstantiationException) {
                    throw RuntimeException(
                        "Failed to invoke constructor '" + ReflectionHelper.constructorToString(constructor) + "' with no args",
                        e
                    )
                } catch (e: InvocationTargetException) {
                    // Uses the constructor's own thrown exception as the cause, rather than the
                    // reflective wrapper around it.
                    throw RuntimeException(
                        "Failed to invoke constructor '" + ReflectionHelper.constructorToString(constructor) + "' with no args",
                        e.cause
                    )
                } catch (e: IllegalAccessException) {
                    throw RuntimeException(
                        "Unexpected IllegalAccessException occurred (Gson 2.13.2). Certain ReflectionAccessFilter features require Java >= 9 to work correctly. If you are not using ReflectionAccessFilter, report this to the Gson maintainers.",
                        e
                    )
                }
            }

            else -> {
                // Any failure from the allocator is wrapped with a message naming the type.
                val type = delegate as Class<*>
                try {
                    return UnsafeAllocator.INSTANCE.newInstance(type)
                } catch (e: Exception) {
                    throw RuntimeException(
                        "Unable to create instance of " + type + ". Registering an InstanceCreator or a TypeAdapter for this type, or adding a no-args constructor may fix this problem.",
                        e
                    )
                }
            }
        }
    }

    override fun invoke(listener: Any) {
        // Nothing is forwarded to the analytics listener for this event.
    }

    /**
     * A cancelled task completes the emitter normally instead of signalling an error.
     */
    override fun onCanceled() {
        (delegate as CompletableEmitter).onComplete()
    }

    /**
     * The delegate is an unchecked cast to a Kotlin function, which receives the form error as it
     * is.
     */
    override fun onConsentInfoUpdateFailure(error: FormError) {
        (delegate as (FormError) -> Unit).invoke(error)
    }

    override fun onFailure(exception: Exception) {
        (delegate as DefaultTokenRefresher).run {
            // a() runs before the new delay is worked out and scheduled.
            a()
            // Exponential backoff: 30 s first, then doubled up to 960 s.
            e = if (e == -1L) {
                // Starting from -1, successive failures give delays of 30, 60, 120, 240 and 480
                // seconds. Then 480 * 2 = 960 is not below 960, so the delay stays at 960.
                30L
            } else if (e * 2L < 960L) {
                e * 2L
            } else {
                960L
            }
            // Keeps the scheduled future in d, with executor c running it after e seconds.
            d = c.schedule(nu3(this, 14), e, TimeUnit.SECONDS)
        }
    }

    /**
     * Both branches ignore the previous task's result. A failed earlier task therefore does not
     * stop this continuation or rethrow its error.
     */
    override fun then(task: Task<Any?>): Any? {
        when (tag) {
            19 -> {
                (delegate as Runnable).run()
                // Runs the runnable, then returns an already completed task with a null result.
                return Tasks.forResult<Any?>(null)
            }

            else -> {
                (delegate as FirebaseFunctions).run {
                    // Any other tag returns the context from the functions' field d.
                    return d.getContext()
                }
            }
        }
    }

    override fun then(result: Any?): Task<Any?> {
        when (tag) {
            14 -> {
                (delegate as DefaultFirebaseAppCheck).run {
                    val token = result as AppCheckToken
                    // Posts work for the new token to executor i before storing the token in m.
                    i.execute(com.google.firebase.appcheck.internal.a_2(this, token, 1))
                    m = token
                    val refreshManager: TokenRefreshManager = f
                    val defaultToken: DefaultAppCheckToken = if (token is DefaultAppCheckToken) {
                        token
                    } else {
                        DefaultAppCheckToken.c(token.b())
                    }
                    // Refresh halfway through the token's lifetime plus five minutes, but before it expires.
                    refreshManager.e = defaultToken.b + (defaultToken.c * 0.5).toLong() + 300000L
                    if (refreshManager.e > defaultToken.a()) {
                        refreshManager.e = defaultToken.a() - 60000L
                    }
                    // The refresher is only scheduled when refreshManager.a() returns true. Its
                    // delay is the refresh time minus the current time, in milliseconds.
                    if (refreshManager.a()) {
                        val refresher = refreshManager.a
                        val refreshAt = refreshManager.e
                        refresher.b(refreshAt - System.currentTimeMillis())
                    }
                    // Listeners in d are notified first with no arguments. Token listeners in c
                    // follow and each receives the same wrapped result.
                    for (listener in d as ArrayList<FirebaseAppCheck.AppCheckListener>) {
                        listener.a()
                    }
                    val tokenResult = DefaultAppCheckTokenResult.c(token)
                    for (listener in c as ArrayList<AppCheckTokenListener>) {
                        listener.a(tokenResult)
                    }
                    // The continuation's task completes with the token it was given.
                    return Tasks.forResult<Any?>(token)
                }
            }

            else -> {
                // Any other tag ignores the incoming result and returns a completed task holding
                // the fetch response from the delegate.
                return Tasks.forResult<Any?>(delegate as ConfigFetchHandler.FetchResponse?)
            }
        }
    }
}
