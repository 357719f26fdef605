package app.task;

import dramerex.bi3;
import dramerex.cm1;
import dramerex.d8;
import dramerex.dj0;
import dramerex.ev3;
import dramerex.f63;
import dramerex.fl0;
import dramerex.g43;
import dramerex.k43;
import dramerex.m83;
import dramerex.mm0;
import dramerex.n83;
import dramerex.r83;
import dramerex.rp1;

import android.content.Context;

import com.google.common.io.Files;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.internal.ConfigCacheClient;
import com.google.firebase.remoteconfig.internal.ConfigContainer;
import com.google.firebase.remoteconfig.internal.ConfigSharedPrefsClient;
import com.google.firebase.remoteconfig.internal.ConfigStorageClient;
import com.valtavo.lib.data.repo.RepositoryImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import kotlin.jvm.functions.Function0;

/**
 * The kind picks the branch, and target and argument are cast to whatever that branch needs, so a
 * mismatched pair fails with ClassCastException only when call runs.
 */
public final class MultiTaskCallable implements Callable {
    public final int kind;
    public final Object target;
    public final Object argument;

    public MultiTaskCallable(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final Object call() throws Exception {
        switch (this.kind) {
            case 7:
                FirebaseRemoteConfig firebaseRemoteConfig = (FirebaseRemoteConfig) this.target;
                FirebaseRemoteConfigSettings firebaseRemoteConfigSettings =
                        (FirebaseRemoteConfigSettings) this.argument;
                // Both values are written under the prefs client's lock so readers see them
                // together; the timeout is fixed at 60 seconds and only the interval comes from
                // the settings.
                ConfigSharedPrefsClient configSharedPrefsClient = firebaseRemoteConfig.g;
                synchronized (configSharedPrefsClient.b) {
                    configSharedPrefsClient.a.edit().putLong("fetch_timeout_in_seconds",
                            60L).putLong("minimum_fetch_interval_in_seconds",
                            firebaseRemoteConfigSettings.a).commit();
                }
                return null;
            case 8:
                ConfigCacheClient cacheClient = (ConfigCacheClient) this.target;
                ConfigContainer configContainer = (ConfigContainer) this.argument;
                ConfigStorageClient configStorageClient = cacheClient.b;
                // Locking the storage client keeps concurrent writes to the same file from
                // interleaving; mode 0 (private) replaces the file's contents rather than
                // appending.
                synchronized (configStorageClient) {
                    FileOutputStream fileOutputStream = configStorageClient.a.openFileOutput(configStorageClient.b, 0);
                    try {
                        // The finally block closes the stream even when the write throws.
                        fileOutputStream.write(configContainer.a.toString().getBytes("UTF-8"));
                    } finally {
                        fileOutputStream.close();
                    }
                }
                return null;
            case 0:
                ((RepositoryImpl) this.target).historyDao.saveAll((List) this.argument);
                // TRUE is returned once saveAll returns.
                return Boolean.TRUE;
            case 1:
                g43 provider = (g43) this.target;
                Context context = (Context) this.argument;
                cm1 engine = provider.a.a();
                String signals = "";
                // A missing engine is reported and the method returns an empty string instead of
                // failing.
                if (engine == null) {
                    provider.d.b(fl0.EVENT_ID_DG_ENGINE_NULL_HANDLE);
                } else {
                    // The map is built and handed to the engine inside the engine's lock; the
                    // three keys put last overwrite any value the providers or engineConfig stored
                    // under them.
                    synchronized (engine) {
                        dj0 engineConfig = (dj0) engine.b;
                        engineConfig.b.getClass();
                        HashMap map = new HashMap();
                        Iterator it = ((Set) engineConfig.b.a).iterator();
                        while (it.hasNext()) {
                            ((bi3) it.next()).a(map);
                        }
                        engineConfig.a(map);
                        map.put("f", "q");
                        map.put("ctx", context);
                        map.put("aid", null);
                        byte[] bytes = engine.a(map);
                        // When engine.d is set the map is emptied once the bytes are produced.
                        if (engine.d) {
                            map.clear();
                        }
                        signals = cm1.a(bytes);
                    }
                    // A null result is reported and replaced with "", so this kind never returns
                    // null.
                    if (signals == null) {
                        provider.d.b(fl0.EVENT_ID_DG_ENGINE_NULL_QUERY_SIGNALS);
                        signals = "";
                    }
                }
                return signals;
            case 2:
                k43 composer = (k43) this.target;
                Context appContext = (Context) this.argument;
                HashMap stateMap = new HashMap();
                composer.g.a(fl0.EVENT_ID_ORCAS_ENGINE_COMPOSE_STATE, new ev3(composer, stateMap, appContext, 0));
                // The state is read from the map after the composer call and the map is emptied
                // before returning.
                String state = composer.a_5(stateMap);
                stateMap.clear();
                return state;
            case 3:
                mm0 fileStore = (mm0) this.target;
                Object value = this.argument;
                synchronized (fileStore) {
                    Files.createParentDirs(fileStore.a);
                    // The value is staged in a sibling file, e.g. "cache.bin" becomes
                    // "cache.bin.temp", and renamed over the target, so a failed write leaves the
                    // existing file untouched.
                    File file = new File(fileStore.a.getParent(), fileStore.a.getName() + ".temp");
                    try {
                        try (FileOutputStream tempStream = new FileOutputStream(file)) {
                            fileStore.c.a(value, tempStream);
                        }
                        // renameTo reports failure only by returning false, so it is turned into
                        // an IOException to reach the cleanup below.
                        if (!file.renameTo(fileStore.a)) {
                            throw new IOException("Failed to rename file.");
                        }
                    } catch (IOException e) {
                        // The staged file is removed on any IO failure before the error is
                        // rethrown.
                        file.delete();
                        throw e;
                    }
                }
                return null;
            case 4:
                r83 selector = (r83) this.target;
                d8 variant = (d8) this.argument;
                // Ordinals 1, 2 and 3 map to suppliers a, b and c; ordinal 0 or any other throws
                // IllegalArgumentException, so reordering d8's constants changes the result.
                int ordinal = variant.ordinal();
                if (ordinal != 1) {
                    if (ordinal == 2) {
                        return selector.b.get();
                    }
                    if (ordinal == 3) {
                        return selector.c.get();
                    }
                    throw new IllegalArgumentException();
                }
                return selector.a.get();
            case 5:
                rp1 resolver = (rp1) this.target;
                f63 methodRef = (f63) this.argument;
                ClassLoader classLoader = resolver.l;
                n83 decoder = resolver.d;
                byte[] key = resolver.k;
                String encodedClassName = methodRef.a;
                String encodedMethodName = methodRef.b;
                Class[] parameterTypes = methodRef.c;
                // Both names pass through n83.a with the resolver's key before lookup; getMethod
                // finds only public methods, and any failure is rethrown as IllegalStateException.
                try {
                    decoder.getClass();
                    byte[] classNameBytes = n83.a(encodedClassName, key);
                    String className = new String(classNameBytes, n83.a);
                    Class<?> loadedClass = classLoader.loadClass(className);
                    byte[] methodNameBytes = n83.a(encodedMethodName, key);
                    String methodName = new String(methodNameBytes, n83.a);
                    return loadedClass.getMethod(methodName, parameterTypes);
                } catch (m83 | ClassNotFoundException | NoSuchMethodException | NullPointerException e) {
                    throw new IllegalStateException(e);
                }
            case 6:
                throw null;
            default:
                // Every other kind, including unknown ones, treats target as a Callable and
                // argument as a Function0.
                return com.vungle.ads.internal.executor.g.a((Callable) this.target, (Function0) this.argument);
        }
    }
}
