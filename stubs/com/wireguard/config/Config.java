// Stand-in for the WireGuard Android library (com.wireguard, not served here): Config. parse keeps the config text and refuses an empty one; nothing else is interpreted.
package com.wireguard.config;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public final class Config {
    private final String text;

    private Config(String text) {
        this.text = text;
    }

    public static Config parse(InputStream stream) throws IOException, BadConfigException {
        StringBuilder text = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
        String line;
        while ((line = reader.readLine()) != null) {
            text.append(line).append('\n');
        }
        if (text.toString().trim().isEmpty()) {
            throw new BadConfigException("empty config");
        }
        return new Config(text.toString());
    }
}
