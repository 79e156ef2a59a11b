/*
 * Turns a plain password into the hex form of its SHA-256 digest.
 */
package layout.tools;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PasswordUtils {

    /**
     * SHA-256 digest of the UTF-8 text, as 64 lower-case hex digits.
     */
    public static String plainPasswordToPasswordHash(String plainPassword) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(plainPassword.getBytes("UTF-8"));
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            // %02x prints a negative byte as its unsigned value, so -1 gives ff and each of the 32
            // bytes adds exactly two characters.
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
