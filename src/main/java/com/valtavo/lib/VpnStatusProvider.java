/*
 * Connects three VPN engines (OpenVPN, Shadowsocks, WireGuard) to one State stream. The static
 * initializer registers the OpenVPN and Shadowsocks state listeners and the stopSubject
 * subscription the first time the class is used. Each engine callback goes through publish, which
 * sets App.vpnActive and emits on statusStream only when the state changes. start records which
 * engine it launched in runningProtocol and keeps the application context, and stop reads both to
 * reach that same engine, so stop does more than publish DISCONNECTED only after a start.
 * WireGuard reports its state through the tunnel object that start creates.
 */
package com.valtavo.lib;

import android.content.Context;

import com.github.shadowsocks.Core;
import com.github.shadowsocks.bg.BaseService;
import com.wireguard.android.backend.GoBackend;
import com.wireguard.android.backend.Tunnel;
import com.wireguard.config.Config;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;

import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.ConfigParser;
import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.VPNLaunchHelper;
import de.blinkt.openvpn.core.VpnStatus;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

/**
 * Starts and stops the VPN engine of the chosen protocol and publishes the engine's state.
 * statusStream carries the VPN state, statusSubject account events for free users, and a value on
 * stopSubject stops the running engine.
 */
public final class VpnStatusProvider {

    public enum State {
        DISCONNECTED,
        CONNECTING,
        CONNECTED
    }

    /**
     * Created with DISCONNECTED, so it always holds a value and each new subscriber gets the
     * current state at once.
     */
    public static final BehaviorSubject<State> statusStream = BehaviorSubject.createDefault(State.DISCONNECTED);
    public static final PublishSubject<Object> statusSubject = PublishSubject.create();
    public static final PublishSubject<Boolean> stopSubject = PublishSubject.create();

    /**
     * -1 while no engine runs; otherwise 0, 1 or 2 as set in start.
     */
    private static int runningProtocol = -1;
    private static Context engineContext;
    private static GoBackend wireGuardBackend;
    private static WireGuardTunnel wireGuardTunnel;

    static {
        VpnStatus.addStateListener((state, logmessage, localizedResId, level, intent) -> {
            // Every OpenVPN level other than connected and not connected counts as CONNECTING.
            if (level == ConnectionStatus.LEVEL_CONNECTED) {
                publish(State.CONNECTED);
            } else if (level == ConnectionStatus.LEVEL_NOTCONNECTED) {
                publish(State.DISCONNECTED);
            } else {
                publish(State.CONNECTING);
            }
        });
        Core.setStateListener((state, profileName, msg) -> {
            // Shadowsocks states not named here publish nothing, so the last published state
            // stays.
            if (state == BaseService.State.Connected) {
                publish(State.CONNECTED);
            } else if (state == BaseService.State.Connecting) {
                publish(State.CONNECTING);
            } else if (state == BaseService.State.Stopped || state == BaseService.State.Idle) {
                publish(State.DISCONNECTED);
            }
        });
        // The emitted value is ignored: true and false both stop the engine.
        stopSubject.subscribe(value -> stop());
    }

    private VpnStatusProvider() {
    }

    public static State getState() {
        return statusStream.getValue();
    }

    /**
     * Hands the config to the engine of the protocol (0 OpenVPN, 1 Shadowsocks, 2 WireGuard). A
     * config the engine refuses throws, and the state goes back to DISCONNECTED.
     */
    public static void start(Context context, int protocol, String config, String name) throws Exception {
        // The application context outlives the caller and is kept so stop can reach the engine
        // later.
        engineContext = context.getApplicationContext();
        try {
            switch (protocol) {
                case 1:
                    runningProtocol = 1;
                    Core.startService(engineContext, name, config);
                    break;
                case 2:
                    runningProtocol = 2;
                    // The config is parsed before the backend or tunnel is touched, so a bad
                    // config throws without replacing the current tunnel.
                    Config wgConfig = Config.parse(new ByteArrayInputStream(config.getBytes(StandardCharsets.UTF_8)));
                    // One GoBackend is created on the first WireGuard start and reused by later
                    // starts and by stop.
                    if (wireGuardBackend == null) {
                        wireGuardBackend = new GoBackend(engineContext);
                    }
                    // Each start makes a new tunnel, and replacing the field makes onStateChange
                    // ignore callbacks from the earlier one.
                    wireGuardTunnel = new WireGuardTunnel(name);
                    // onStateChange only yields CONNECTED or DISCONNECTED, so CONNECTING is
                    // published here.
                    publish(State.CONNECTING);
                    wireGuardBackend.setState(wireGuardTunnel, Tunnel.State.UP, wgConfig);
                    break;
                // Any protocol other than 1 and 2 runs OpenVPN; protocol 5, for example, sets
                // runningProtocol to 0.
                default:
                    runningProtocol = 0;
                    ConfigParser parser = new ConfigParser();
                    parser.parseConfig(new StringReader(config));
                    VpnProfile profile = parser.convertProfile();
                    profile.b = name;
                    VPNLaunchHelper.startOpenVpn(profile, engineContext);
                    break;
            }
        } catch (Exception e) {
            // Reset so that a later stop does not try to stop an engine that never started; the
            // exception still goes to the caller.
            runningProtocol = -1;
            publish(State.DISCONNECTED);
            throw e;
        }
    }

    /** Stops the running engine; the engine then reports DISCONNECTED. */
    public static void stop() {
        int protocol = runningProtocol;
        // Cleared before stopping, so a second stop call takes the default branch and only
        // publishes DISCONNECTED.
        runningProtocol = -1;
        try {
            switch (protocol) {
                case 0:
                    VPNLaunchHelper.stopOpenVpn(engineContext);
                    break;
                case 1:
                    Core.stopService(engineContext);
                    break;
                case 2:
                    wireGuardBackend.setState(wireGuardTunnel, Tunnel.State.DOWN, null);
                    break;
                default:
                    publish(State.DISCONNECTED);
                    break;
            }
        } catch (Exception e) {
            // A failing engine stop still leaves the state DISCONNECTED, and the exception is not
            // passed on.
            publish(State.DISCONNECTED);
        }
    }

    private static void publish(State state) {
        // While a connection is up or being made, the settings ask to disconnect before a protocol
        // or server change (App.vpnActive).
        App.vpnActive = state != State.DISCONNECTED;
        // vpnActive is set on every call, but the stream emits only on a change, so CONNECTING
        // published by start and then again by the engine reaches subscribers once.
        if (statusStream.getValue() != state) {
            statusStream.onNext(state);
        }
    }

    private static final class WireGuardTunnel implements Tunnel {
        private final String name;

        WireGuardTunnel(String name) {
            this.name = name;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public void onStateChange(State newState) {
            // Callbacks from a tunnel that a later start replaced are dropped.
            if (wireGuardTunnel != this) {
                return;
            }
            // Every tunnel state other than UP maps to DISCONNECTED.
            publish(newState == State.UP ? VpnStatusProvider.State.CONNECTED : VpnStatusProvider.State.DISCONNECTED);
        }
    }
}
