// Stand-in for ics-openvpn (de.blinkt.openvpn, a vendored module not served here): ConfigParser. It reads the config text and refuses an empty one; nothing else is interpreted.
package de.blinkt.openvpn.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

import de.blinkt.openvpn.VpnProfile;

public class ConfigParser {
    private String config;

    public static class ConfigParseError extends Exception {
        public ConfigParseError(String reason) {
            super(reason);
        }
    }

    public void parseConfig(Reader reader) throws IOException, ConfigParseError {
        StringBuilder text = new StringBuilder();
        BufferedReader lines = new BufferedReader(reader);
        String line;
        while ((line = lines.readLine()) != null) {
            text.append(line).append('\n');
        }
        if (text.toString().trim().isEmpty()) {
            throw new ConfigParseError("empty config");
        }
        config = text.toString();
    }

    public VpnProfile convertProfile() throws ConfigParseError {
        if (config == null) {
            throw new ConfigParseError("no config parsed");
        }
        return new VpnProfile("converted Profile");
    }
}
