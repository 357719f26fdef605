/*
 * Finishes an RxJava Completable once a Play Integrity token request ends. On success it keeps the
 * token's UTF-8 bytes and a flag in App, and stores the token and the time it was saved in
 * preferences. On an unsuccessful task or a failure callback it stores the key_fc flag and
 * switches the network base URL through NetworkModule. Every path completes the emitter, so this
 * callback never signals an error downstream.
 */
package app.task;

import android.content.SharedPreferences;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.integrity.IntegrityTokenResponse;
import com.valtavo.lib.App;
import com.valtavo.lib.SettingPreferences;
import com.valtavo.lib.data.repo.RepositoryImpl;
import com.valtavo.lib.injection.NetworkModule;

import de.blinkt.openvpn.core.BuildConfig;

import io.reactivex.CompletableEmitter;

import java.nio.charset.StandardCharsets;

public final class IntegrityTokenCallback implements OnCompleteListener, OnFailureListener {

    public final RepositoryImpl repository;
    public final CompletableEmitter emitter;

    public IntegrityTokenCallback(RepositoryImpl repository, CompletableEmitter emitter) {
        this.repository = repository;
        this.emitter = emitter;
    }

    @Override
    public void onComplete(Task task) {
        RepositoryImpl repo = this.repository;
        SettingPreferences prefs = repo.settingPreferences;
        if (task.isSuccessful()) {
            String token = ((IntegrityTokenResponse) task.getResult()).token();
            App.emptyBytes = token.getBytes(StandardCharsets.UTF_8);
            App.updateAvailable = true;
            SharedPreferences sp = prefs.prefs;
            // commit writes the token synchronously, before the timestamp is queued with apply.
            sp.edit().putString("key_s", token).commit();
            prefs.prefs.edit().putLong("key_s_time", System.currentTimeMillis()).apply();
        } else {
            // This branch matches onFailure, so both failure routes leave the same stored flag and
            // base URL.
            prefs.prefs.edit().putBoolean("key_fc", true).commit();
            NetworkModule.setBaseUrl(repo.context, BuildConfig.a);
        }
        emitter.onComplete();
    }

    @Override
    public void onFailure(Exception e) {
        RepositoryImpl repo = this.repository;
        repo.settingPreferences.prefs.edit().putBoolean("key_fc", true).commit();
        NetworkModule.setBaseUrl(repo.context, BuildConfig.a);
        emitter.onComplete();
    }
}
