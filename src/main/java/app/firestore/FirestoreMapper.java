package app.firestore;

import com.google.firebase.firestore.DocumentSnapshot;
import com.valtavo.lib.data.firestore.FirestoreDataSource;

import io.reactivex.Single;
import io.reactivex.functions.Function;

/**
 * Steps of the Firestore fallback chains; the kind selects the step. Kind 1 (signed-in user) tells
 * whether the force key {@code arg} is valid; kind 5 (signed-in user) reads the app document
 * {@code arg}; kind 4 (error of a FAQ read) reads the FAQ once more in English.
 */
public final class FirestoreMapper implements Function<Object, Single> {
    public final FirestoreDataSource source;
    public final String arg;
    public final int kind;

    public FirestoreMapper(FirestoreDataSource source, String arg, int kind) {
        this.source = source;
        this.arg = arg;
        this.kind = kind;
    }

    @Override
    public Single apply(Object obj) {
        switch (this.kind) {
            case 1:
                return source.document("keys", arg).map(DocumentSnapshot::exists);
            case 5:
                return source.document("apps", arg);
            default:
                if ("en".equalsIgnoreCase(arg)) {
                    return Single.error((Throwable) obj);
                }
                return source.getFaq("en", false);
        }
    }
}
