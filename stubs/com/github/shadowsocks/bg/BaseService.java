// Stand-in for shadowsocks-android (com.github.shadowsocks, a vendored module not served here): BaseService.State, the service states.
package com.github.shadowsocks.bg;

public class BaseService {
    public enum State {
        Idle,
        Connecting,
        Connected,
        Stopping,
        Stopped
    }
}
