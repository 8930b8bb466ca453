/*
 * Stand-in for the ysecure library's SymmetricContext, which can't be had here. It signs and
 * encrypts with javax.crypto: a 4-byte HMAC-SHA256 tag over the plain text (and the optional
 * extra data) that also serves as the AES/CTR counter block, then the cipher text, all as
 * URL-safe base64 with no padding. Both keys are derived from the key string.
 */
package syrenia.security.ysecure;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SymmetricContext {

    private static final int TAG_LENGTH = 4;

    private final SecretKeySpec encryptionKey;
    private final SecretKeySpec signingKey;

    public SymmetricContext(String key) {
        encryptionKey = new SecretKeySpec(Arrays.copyOf(derive(key, "encrypt"), 16), "AES");
        signingKey = new SecretKeySpec(derive(key, "sign"), "HmacSHA256");
    }

    public String encryptSign64(String plain, byte[] data) throws YCRException {
        byte[] text = plain.getBytes(StandardCharsets.UTF_8);
        byte[] tag = tag(text, data);
        byte[] out = Arrays.copyOf(tag, TAG_LENGTH + text.length);
        System.arraycopy(crypt(tag, text), 0, out, TAG_LENGTH, text.length);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(out);
    }

    public String decryptSign64(String encrypted, byte[] data) throws YCRException {
        byte[] in;
        try {
            in = Base64.getUrlDecoder().decode(encrypted);
        } catch (IllegalArgumentException e) {
            throw new YCRException("bad base64: " + e.getMessage());
        }
        if (in.length < TAG_LENGTH) {
            throw new YCRException("too short to hold a signature");
        }
        byte[] tag = Arrays.copyOf(in, TAG_LENGTH);
        byte[] text = crypt(tag, Arrays.copyOfRange(in, TAG_LENGTH, in.length));
        if (!MessageDigest.isEqual(tag, tag(text, data))) {
            throw new YCRException("signature mismatch");
        }
        return new String(text, StandardCharsets.UTF_8);
    }

    private byte[] tag(byte[] text, byte[] data) throws YCRException {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(signingKey);
            mac.update(text);
            if (data != null) {
                mac.update(data);
            }
            return Arrays.copyOf(mac.doFinal(), TAG_LENGTH);
        } catch (GeneralSecurityException e) {
            throw new YCRException(e.getMessage());
        }
    }

    private byte[] crypt(byte[] tag, byte[] text) throws YCRException {
        try {
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, encryptionKey,
                        new IvParameterSpec(Arrays.copyOf(tag, 16)));
            return cipher.doFinal(text);
        } catch (GeneralSecurityException e) {
            throw new YCRException(e.getMessage());
        }
    }

    private static byte[] derive(String key, String purpose) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(purpose.getBytes(StandardCharsets.UTF_8));
            return digest.digest(key.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
