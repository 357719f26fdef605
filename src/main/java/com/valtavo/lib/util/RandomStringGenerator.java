package com.valtavo.lib.util;

import java.security.SecureRandom;

/**
 * The random source for generated ids, such as the rewarded ad's verification user id.
 */
public final class RandomStringGenerator {
    public static final SecureRandom secureRandom = new SecureRandom();

    private RandomStringGenerator() {
    }
}
