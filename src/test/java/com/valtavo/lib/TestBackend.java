package com.valtavo.lib;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Looper;

import backend.BackendStub;

import com.android.billingclient.api.PlayStoreService;
import com.services.BillingClientHelper;
import com.valtavo.lib.data.repo.RepositoryImpl;
import com.valtavo.lib.feature.banner.BannerActivity;
import com.valtavo.lib.injection.NetworkModule;


import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the backend stand-in (stubs/backend) for tests and the start example, and points the app at it.
 * The server is started once per JVM; its URL and request log live in the system properties, so test
 * classes in other Robolectric sandboxes share it.
 */
public final class TestBackend {
    private static final String LOG = "valtavo.backend.log";
    private static final String DOWN = "valtavo.backend.down";

    private TestBackend() {
    }

    /** Surefire's run listener (pom.xml): starts the stand-in before any test loads BuildConfig. */
    public static final class StartFirst extends RunListener {
        @Override
        public void testRunStarted(Description description) {
            start();
        }
    }

    /**
     * Starts the stand-in unless it runs already, and sets the properties that BuildConfig
     * (valtavo.api.url, valtavo.reserve.urls: mirrors /r1/, /r2/) and the Firestore stand-in
     * (valtavo.firestore.dir) read. Call it before anything loads BuildConfig. Gives the base URL,
     * http://127.0.0.1:port/api/.
     */
    public static String start() {
        Properties props = System.getProperties();
        synchronized (props) {
            if (props.get(LOG) == null) {
                try {
                    File data = data();
                    BackendStub stub = new BackendStub(data, 0);
                    props.setProperty("valtavo.api.url", stub.url("api"));
                    props.setProperty("valtavo.reserve.urls", stub.reserveUrls());
                    props.setProperty("valtavo.firestore.dir", data.getPath());
                    props.put(LOG, stub.log);
                    props.put(DOWN, stub.down);
                } catch (Exception e) {
                    throw new IllegalStateException("backend stand-in did not start", e);
                }
            }
            return props.getProperty("valtavo.api.url");
        }
    }

    private static File data() {
        return new File(System.getProperty("basedir", "."), "stubs/backend/data");
    }

    /** A copy of the stand-in's data whose app document sets {@code field} (e.g. "google") to 1. Gives the copy. */
    public static File dataWith(String field) {
        try {
            Path data = data().toPath();
            Path copy = Files.createTempDirectory("valtavo-data");
            try (Stream<Path> paths = Files.walk(data)) {
                for (Path path : (Iterable<Path>) paths::iterator) {
                    Files.copy(path, copy.resolve(data.relativize(path).toString()), StandardCopyOption.REPLACE_EXISTING);
                }
            }
            Path app = copy.resolve("apps/valtavo.json");
            String settings = new String(Files.readAllBytes(app), StandardCharsets.UTF_8).replace("\"" + field + "\":0", "\"" + field + "\":1");
            Files.write(app, settings.getBytes(StandardCharsets.UTF_8));
            return copy.toFile();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Backend data that asks for Firestore mode: a copy of the stand-in's data whose app document
     * says firestore 1, or, without {@code appDocument}, is missing. The Firestore stand-in reads the
     * copy until {@link #freshStart()}. Gives the copy.
     */
    public static File firestoreMode(boolean appDocument) {
        File copy = dataWith("firestore");
        if (!appDocument) {
            new File(copy, "apps/valtavo.json").delete();
        }
        System.setProperty("valtavo.firestore.dir", copy.getPath());
        return copy;
    }

    /** "METHOD path" of each request the stand-in got so far, oldest first (a copy: the stand-in goes on logging). */
    @SuppressWarnings("unchecked")
    public static List<String> requests() {
        start();
        return new ArrayList<>((List<String>) System.getProperties().get(LOG));
    }

    /** The mirrors of the stand-in that are down (their requests are closed unanswered); empty by default. */
    @SuppressWarnings("unchecked")
    public static Set<String> down() {
        start();
        return (Set<String>) System.getProperties().get(DOWN);
    }

    /** Base URL of another mirror of the stand-in, e.g. mirror("r1"). */
    public static String mirror(String name) {
        return start().replace("/api/", "/" + name + "/");
    }

    /**
     * Makes the stand-in the app's active API URL (checked now, so the 30-day check keeps it) and
     * drops a base-URL override left by an earlier test.
     */
    public static void pointApp(Context context) {
        new Preferences(context).prefs.edit().putString("key_last_url", start())
                .putLong("key_last_url_time", System.currentTimeMillis()).commit();
        NetworkModule.reset(context);
    }

    /**
     * The RepositoryImpl of the running app's Dagger graph, pointed at the stand-in, with the App
     * flags of a fresh start.
     */
    public static RepositoryImpl repository() {
        App app = (App) RuntimeEnvironment.getApplication();
        pointApp(app);
        BannerActivity holder = new BannerActivity();
        app.activityInjector.inject(holder);
        RepositoryImpl repository = (RepositoryImpl) holder.repository;
        repository.setApiUrl(start());
        freshStart();
        return repository;
    }

    /**
     * The App flags of a fresh start (Robolectric renews the app and its files for each test, not
     * statics), and the Firestore stand-in on the stand-in's own data.
     */
    public static void freshStart() {
        System.setProperty("valtavo.firestore.dir", data().getPath());
        NetworkModule.reset(RuntimeEnvironment.getApplication());
        App.firestoreFallback = App.warmUpPending = App.settingsCached = App.settingsRefreshed = false;
        App.requestRetried = App.notificationsEnabled = App.navigationReady = App.firstLaunch = App.connectionActive = false;
        App.bannerEnabled = App.rewardedEnabled = true;
    }

    /**
     * The app as a user launches it: the billing stand-in of a new install, notifications allowed,
     * and the official store recorded as the installer (so the splash screen shows no warning).
     */
    public static void userInstall(Application app) throws ReflectiveOperationException {
        freshStore();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
    }

    /** The billing stand-in as a new install finds it, and a new BillingClientHelper (a process-wide singleton). */
    public static void freshStore() throws ReflectiveOperationException {
        PlayStoreService.reset();
        Field instance = BillingClientHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Runs {@code call} on a worker thread while the main looper runs (the data code blocks in places
     * while callbacks are posted to the main thread). Gives its result, or the Throwable it threw.
     */
    public static Object await(Callable<?> call) {
        FutureTask<?> task = new FutureTask<>(call);
        new Thread(task, "test-worker").start();
        long end = System.currentTimeMillis() + 30000;
        try {
            while (!task.isDone() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(5);
            }
            shadowOf(Looper.getMainLooper()).idle();
            return task.get(1, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            return e.getCause();
        } catch (Exception e) {
            throw new AssertionError("no result within 30 s", e);
        }
    }
}
