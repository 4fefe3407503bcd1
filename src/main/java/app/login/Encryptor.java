/*
 * Encrypts a string with a key derived from a passphrase by PBEWithMD5AndDES, and returns the
 * result as Base64 text.
 */
package app.login;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

public class Encryptor {
    Cipher cipher;
    // 8-byte salt for PBEWithMD5AndDES
    byte[] salt = { 0, 0, 0, 0, 0, 0, 0, 0 };
    /**
     * The same salt and iteration count go into both the key spec and the parameter spec below.
     */
    int iterations = 19;
    public String encrypt(String passPhrase, String str) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        PBEKeySpec keySpec = new PBEKeySpec(passPhrase.toCharArray(), salt, iterations);
        SecretKey key = SecretKeyFactory.getInstance(
                "PBEWithMD5AndDES").generateSecret(keySpec);

        PBEParameterSpec paramSpec = new PBEParameterSpec(salt, iterations);

        // The cipher is created from the key's algorithm name, so it follows the factory algorithm
        // above; each call replaces the field with a new Cipher.
        cipher = Cipher.getInstance(key.getAlgorithm());
        cipher.init(Cipher.ENCRYPT_MODE, key, paramSpec);

        byte[] utf8 = str.getBytes("UTF-8");
        // Base64.DEFAULT breaks the output into lines and ends it with a newline, and callers get
        // that text as is. Because salt and count are fixed, the same passphrase and input give
        // the same output.
        String encryptedString= Base64.encodeToString(cipher.doFinal(utf8), Base64.DEFAULT);
        return encryptedString;
    }


}
