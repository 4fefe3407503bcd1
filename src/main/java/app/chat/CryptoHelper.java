package app.chat;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the data that calls send with the session's key: Triple DES, its 24-byte key made from
 * the MD5 of the key text (16 bytes, then the first 8 again).
 */
public class CryptoHelper {

    public byte[] encryptDesede(byte[] data, String key) throws Exception {
        return desede(Cipher.ENCRYPT_MODE, data, key);
    }

    public byte[] decryptDesede(byte[] data, String key) throws Exception {
        return desede(Cipher.DECRYPT_MODE, data, key);
    }

    private byte[] desede(int mode, byte[] data, String key) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
        byte[] keyBytes = Arrays.copyOf(digest, 24);
        System.arraycopy(digest, 0, keyBytes, 16, 8);
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(keyBytes, "DESede"));
        return cipher.doFinal(data);
    }

    /** A leading '1' marks data encrypted with the key; '0' marks data sent as is (no key). */
    public byte[] encryptPrefixedBytes(byte[] data, String key) throws Exception {
        boolean keyed = key != null && key.length() > 0;
        byte[] body = keyed ? encryptDesede(data, key) : data;
        byte[] out = new byte[body.length + 1];
        out[0] = (byte) (keyed ? '1' : '0');
        System.arraycopy(body, 0, out, 1, body.length);
        return out;
    }

    public byte[] decryptPrefixedBytes(byte[] data, String key) throws Exception {
        byte[] body = Arrays.copyOfRange(data, 1, data.length);
        return data[0] == '1' ? decryptDesede(body, key) : body;
    }

    public byte[] sha1(byte[] data) throws Exception {
        return MessageDigest.getInstance("SHA-1").digest(data);
    }
}
