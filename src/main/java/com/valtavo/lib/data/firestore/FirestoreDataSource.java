package com.valtavo.lib.data.firestore;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valtavo.lib.data.pojo.AdSettings;
import com.valtavo.lib.data.pojo.CodeActivationResponse;
import com.valtavo.lib.data.pojo.FaqQuestion;
import com.valtavo.lib.data.pojo.Server;

import app.task.FirebaseConfigFallback;

import io.reactivex.Single;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;

/**
 * The Firestore fallback of the backend, used while {@code App.firestoreFallback} is set. Every read
 * signs in anonymously first. Documents:
 * apps/&lt;app&gt; (the settings), servers/&lt;app&gt; (one list of servers per protocol group),
 * configs/&lt;ip&gt; and configs_&lt;ss|wg|ovpn&gt;/&lt;ip&gt; (field "config"), codes/&lt;code&gt;
 * (an activation), keys/&lt;key&gt; (a valid force key), faq/&lt;lang&gt; (field "questions").
 * The trailing boolean of the reads is kept from the callers and has no effect here.
 */
public class FirestoreDataSource {
    public final Object lock = new Object();
    /** The signed-in user, reused by signIn until signOutFirebase clears it. */
    public FirebaseUser session;
    public final FirebaseAuth auth;
    public final FirebaseFirestore firestore;
    private final Gson gson = new Gson();

    public FirestoreDataSource(Context context) {
        FirebaseAuth firebaseAuth = null;
        FirebaseFirestore firebaseFirestore = null;
        try {
            firebaseAuth = FirebaseAuth.getInstance();
            firebaseFirestore = FirebaseFirestore.getInstance();
        } catch (IllegalStateException e) {
            // Firebase is not set up: both stay null and the reads fail with notInitializedError.
        }
        this.auth = firebaseAuth;
        this.firestore = firebaseFirestore;
    }

    /** Id of the app's documents. */
    public static String documentId(String appName) {
        return appName;
    }

    public static Throwable notInitializedError() {
        return new IllegalStateException("Firestore is not initialized");
    }

    /** Signs in anonymously, or gives the user already signed in. */
    public Single<FirebaseUser> signIn() {
        synchronized (lock) {
            if (session != null) {
                return Single.just(session);
            }
        }
        if (auth == null) {
            return Single.error(notInitializedError());
        }
        return fromTask(auth.signInAnonymously()).map(result -> {
            FirebaseUser user = result.getUser();
            synchronized (lock) {
                session = user;
            }
            return user;
        });
    }

    /** Reads one document (after signing in). */
    public Single<DocumentSnapshot> document(String collection, String id) {
        if (firestore == null) {
            return Single.error(notInitializedError());
        }
        return signIn().flatMap(user -> fromTask(firestore.collection(collection).document(id).get()));
    }

    /** Config text of a server for a protocol ("SS", "WG" or "OVPN"). */
    public Single<String> getServerConfig(String protocol, String server, boolean fromCache) {
        return document("configs_" + protocol.toLowerCase(Locale.ROOT), server)
                .map(new FirebaseConfigFallback(server, protocol)).cast(String.class);
    }

    /** Config text of a server. */
    public Single<String> getConfig(String server, boolean fromCache) {
        return document("configs", server).map(new FirebaseConfigFallback(server, "config")).cast(String.class);
    }

    public Single<AdSettings> getSettings(String docId, boolean fromCache) {
        return document("apps", docId).map(new FirebaseConfigFallback(docId, 8)).cast(AdSettings.class);
    }

    /** The servers listed for a protocol group. */
    public Single<List<Server>> getServers(String docId, String group, boolean fromCache) {
        return document("servers", docId).map(snapshot -> this.<List<Server>>field(snapshot, group,
                new TypeToken<List<Server>>() { }.getType()));
    }

    /** The activation of a code; an unknown code fails. */
    public Single<CodeActivationResponse> activateCode(String code, boolean fromCache) {
        return document("codes", code).map(snapshot -> {
            if (!snapshot.exists()) {
                throw new NoSuchElementException("unknown code");
            }
            return gson.fromJson(gson.toJson(snapshot.getData()), CodeActivationResponse.class);
        });
    }

    public Single<List<FaqQuestion>> getFaq(String lang, boolean fromCache) {
        return document("faq", lang.toLowerCase(Locale.ROOT)).map(snapshot -> this.<List<FaqQuestion>>field(snapshot,
                "questions", new TypeToken<List<FaqQuestion>>() { }.getType()));
    }

    private <T> T field(DocumentSnapshot snapshot, String name, Type type) {
        Object value = snapshot.get(name);
        if (value == null) {
            throw new NoSuchElementException(name + " missing in " + snapshot.getId());
        }
        return gson.fromJson(gson.toJson(value), type);
    }

    /** The task's result as a Single; the listener runs on the thread that completes the task. */
    private static <T> Single<T> fromTask(Task<T> task) {
        return Single.create(emitter -> task.addOnCompleteListener(Runnable::run, done -> {
            if (done.isSuccessful() && done.getResult() != null) {
                emitter.onSuccess(done.getResult());
            } else {
                Exception e = done.getException();
                emitter.onError(e != null ? e : new NoSuchElementException("no result"));
            }
        }));
    }
}
