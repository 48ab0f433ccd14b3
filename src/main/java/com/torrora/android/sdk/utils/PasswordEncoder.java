/*
 * Hashes the password's UTF-8 bytes with SHA-256 and writes the 32-byte digest as 64 hex
 * characters.
 */
package com.torrora.android.sdk.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PasswordEncoder {

    /** The password's SHA-256 digest in lower-case hex. */
    public static String encode(String password) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x keeps leading zeros and prints a negative byte as its unsigned value, e.g.
                // byte -1 gives ff and 10 gives 0a.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // SHA-256 is required on every Java platform, so this only converts the checked
            // exception.
            throw new IllegalStateException(e);
        }
    }
}
