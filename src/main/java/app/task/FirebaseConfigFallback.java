/*
 * Runs one callback object in three roles of a Firestore config load, with the mode choosing the
 * behaviour. As an RxJava error consumer it logs the failure with the ip. As a mapping function it
 * turns a DocumentSnapshot into either a config string or an AdSettings object. As a Gson
 * ObjectConstructor it always fails.
 */
package app.task;

import android.util.Log;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldPath;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.internal.ObjectConstructor;
import com.valtavo.lib.data.pojo.AdSettings;

import app.util.TextUtils2;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.Map;

/**
 * Shared callback for the Firebase config fallback chain; the mode selects what each method does.
 */
public final class FirebaseConfigFallback implements Consumer<Throwable>, Function<DocumentSnapshot, Object>, ObjectConstructor<Object> {

    public final int mode;
    public final String ip;

    public FirebaseConfigFallback(String ip, int mode) {
        this.mode = mode;
        this.ip = ip;
    }

    /**
     * The second argument is ignored; the mode is fixed at 9, which takes the Firestore log branch
     * and the config-field branch of apply.
     */
    public FirebaseConfigFallback(String ip, String unused) {
        this.mode = 9;
        this.ip = ip;
    }

    @Override
    public void accept(Throwable e) {
        // Mode 0 labels the failure CF, every other mode Firestore; the ip ends the message and
        // the throwable is attached.
        String reason = mode == 0 ? "CF failed ip=" : "Firestore failed ip=";
        Log.e("FirebaseFallback", (mode == 0 ? "loadServerConfig: " + reason : "loadServerConfig: " + reason) + ip, e);
    }

    @Override
    public Object apply(DocumentSnapshot snapshot) throws Exception {
        // Mode 8 parses the whole document into ad settings, the others read the "config" field
        if (mode == 8) {
            Map map = snapshot.getData();
            if (map == null)
                throw new Exception("settings document empty: ".concat(ip));
            // Round-trips the map through JSON text so Gson binds its keys onto AdSettings fields.
            return new Gson().fromJson(new Gson().toJson(map), AdSettings.class);
        }
        Object field = snapshot.get(FieldPath.of("config"));
        // A document without the field throws, which fails the stream instead of emitting null.
        if (field == null)
            throw new Exception(TextUtils2.concat2Strings("config field missing for ip: ", ip));
        String s = field.toString();
        return s;
    }

    @Override
    public Object construct() {
        // Any Gson attempt to build an instance through this constructor throws, with the ip as
        // the message.
        throw new JsonIOException(ip);
    }
}
