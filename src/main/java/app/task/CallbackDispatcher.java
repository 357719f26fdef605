package app.task;

import dramerex.q13;
import dramerex.vt0;

import androidx.media3.common.FlagSet;
import androidx.media3.common.util.ListenerSet;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.cache.CacheKeyFactory;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.drm.DrmSessionManager;
import androidx.media3.exoplayer.source.LoadEventInfo;
import androidx.media3.exoplayer.source.MediaLoadData;

import com.google.firebase.auth.FirebaseUser;
import com.valtavo.lib.App;
import com.valtavo.lib.data.api.ConfigResponse;
import com.valtavo.lib.data.pojo.AdSettings;

import io.reactivex.Single;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

/**
 * The kind selects the branch in every method; most branches only cast or call getClass, which
 * does nothing but throw on null or a wrong type.
 */
public final class CallbackDispatcher
        implements Consumer, Function, q13, vt0, CacheKeyFactory, ListenerSet.Event,
        ListenerSet.IterationFinishedEvent, DrmSessionManager.DrmSessionReference {
    public final int kind;

    public CallbackDispatcher(int kind) {
        this.kind = kind;
    }

    @Override
    public String buildCacheKey(DataSpec dataSpec) {
        String key = dataSpec.key;
        // An explicit key in h wins; otherwise a's string form is the key, so specs with equal a
        // and no h share one cache entry.
        if (key != null) {
            return key;
        }
        return dataSpec.uri.toString();
    }

    @Override
    public void accept(Object obj) {
        switch (this.kind) {
            case 0:
                ((String) obj).length();
                return;
            case 1:
                ((String) obj).length();
                return;
            case 3:
                ((FirebaseUser) obj).getUid();
                return;
            case 6:
                return;
            case 8:
                App.firestoreFallback = ((AdSettings) obj).getFirestore() == 1;
                return;
            default:
                App.firestoreFallback = ((AdSettings) obj).getFirestore() == 1;
        }
    }

    @Override
    public Object apply(Object obj) {
        switch (this.kind) {
            case 2:
                return ((ConfigResponse) obj).getConfig();
            case 4:
                // Returns the shared Boolean instances rather than new boxes.
                return ((Boolean) obj).booleanValue() ? Boolean.TRUE : Boolean.FALSE;
            case 5:
                return Boolean.TRUE;
            default:
                // Kinds other than 2, 4 and 5 turn the incoming throwable into a failed Single.
                return Single.error((Throwable) obj);
        }
    }

    @Override
    public void invoke(Object obj, FlagSet flagSet) {
    }

    @Override
    public void invoke(Object obj) {
        switch (this.kind) {
            case 13:
                ((AnalyticsListener) obj).getClass();
                return;
            case 14:
                ((AnalyticsListener) obj).getClass();
                return;
            case 15:
                ((AnalyticsListener) obj).getClass();
                return;
            case 16:
                ((AnalyticsListener) obj).getClass();
                return;
            case 17:
                ((AnalyticsListener) obj).getClass();
                return;
            case 18:
                ((AnalyticsListener) obj).getClass();
                return;
            case 19:
                ((AnalyticsListener) obj).getClass();
                return;
            case 20:
                ((AnalyticsListener) obj).getClass();
                return;
            case 21:
                ((AnalyticsListener) obj).getClass();
                return;
            case 22:
                ((AnalyticsListener) obj).getClass();
                return;
            case 23:
                ((AnalyticsListener) obj).getClass();
                return;
            case 24:
                ((AnalyticsListener) obj).getClass();
                return;
            case 25:
                ((AnalyticsListener) obj).getClass();
                return;
            // Kind 26 and every unlisted kind take the same path.
            case 26:
            default:
                ((AnalyticsListener) obj).getClass();
                return;
            case 27:
                ((AnalyticsListener) obj).getClass();
        }
    }

    @Override
    public void release() {
    }

    // The event arguments are not kept; only the kind selects the callback.
    public CallbackDispatcher(int value, long time, AnalyticsListener.EventTime eventTime) {
        // Always kind 15, whatever the arguments.
        this.kind = 15;
    }

    public CallbackDispatcher(AnalyticsListener.EventTime eventTime, int kind) {
        this.kind = kind;
    }

    public CallbackDispatcher(AnalyticsListener.EventTime eventTime, long time) {
        // Always kind 14.
        this.kind = 14;
    }

    public CallbackDispatcher(AnalyticsListener.EventTime eventTime, LoadEventInfo loadEventInfo,
            MediaLoadData mediaLoadData, int kind) {
        this.kind = kind;
    }

    public CallbackDispatcher(AnalyticsListener.EventTime eventTime, Object value, int kind) {
        this.kind = kind;
    }

    public CallbackDispatcher(AnalyticsListener.EventTime eventTime, boolean value, int kind) {
        // Always kind 24; the kind argument is not stored.
        this.kind = 24;
    }
}
