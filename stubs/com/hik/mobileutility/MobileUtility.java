// Stand-in for the vendor's native helper library com.hik.mobileutility.MobileUtility, which
// cannot be had: AES-CBC encryption of text, done here with javax.crypto.
package com.hik.mobileutility;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class MobileUtility {

    private static final MobileUtility instance = new MobileUtility();

    private final SecureRandom random = new SecureRandom();

    private MobileUtility() {
    }

    public static MobileUtility getInstance() {
        return instance;
    }

    /**
     * Encrypts the text with AES-128-CBC. The key is the first 16 bytes of the SHA-256 of the key
     * text; a random IV goes in front of the cipher text and the whole is returned as Base64.
     * Returns "" when it can't encrypt.
     */
    public String AES_CBC_Encrypt(String plain, String key) {
        if (plain == null) {
            return "";
        }
        try {
            byte[] iv = new byte[16];
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, keyOf(key), new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[iv.length + body.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(body, 0, out, iv.length, body.length);
            return Base64.getEncoder().encodeToString(out);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Inverts AES_CBC_Encrypt with the same key text. Text that is not such a cipher text (not
     * Base64, too short, wrong key or padding) gives "".
     */
    public String AES_CBC_Decrypt(String cipherText, String key) {
        if (cipherText == null) {
            return "";
        }
        try {
            byte[] in = Base64.getDecoder().decode(cipherText.trim());
            if (in.length < 32 || in.length % 16 != 0) {
                return "";
            }
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, keyOf(key), new IvParameterSpec(Arrays.copyOfRange(in, 0, 16)));
            byte[] plain = cipher.doFinal(in, 16, in.length - 16);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    private static SecretKeySpec keyOf(String key) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256")
                .digest((key == null ? "" : key).getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
    }
}
