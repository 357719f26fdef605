package com.valtavo.lib.pem;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * PEM armour (RFC 1421 style) for request payloads: a BEGIN line, optional "Name: value" header
 * lines and a blank line, the payload in Base64 (64 characters a line), and an END line.
 */
public final class PemHeader {
    private static final String LABEL = "VALTAVO REQUEST";
    private static final String BEGIN = "-----BEGIN ";
    private static final String END = "-----END ";

    private PemHeader() {
    }

    /** The payload {@code plain} armoured, with a "Key" header naming {@code key} when it is not empty. */
    public static String encode(String key, String plain) {
        StringBuilder sb = new StringBuilder();
        sb.append(BEGIN).append(LABEL).append("-----\n");
        if (key != null && !key.isEmpty()) {
            sb.append("Key: ").append(key).append("\n\n");
        }
        sb.append(Base64.getMimeEncoder(64, new byte[] {'\n'}).encodeToString(plain.getBytes(StandardCharsets.UTF_8)));
        sb.append('\n').append(END).append(LABEL).append("-----");
        return sb.toString();
    }

    /** The payload of an armoured text; text without armour is returned as it is. */
    public static String decode(String pem) {
        String text = pem.trim();
        if (!text.startsWith(BEGIN)) {
            return pem;
        }
        String[] lines = text.split("\r?\n");
        StringBuilder body = new StringBuilder();
        boolean headers = lines.length > 1 && lines[1].contains(":");
        for (int i = 1; i < lines.length && !lines[i].startsWith(END); i++) {
            if (headers) {
                headers = !lines[i].isEmpty();
                continue;
            }
            body.append(lines[i].trim());
        }
        return new String(Base64.getDecoder().decode(body.toString()), StandardCharsets.UTF_8);
    }
}
