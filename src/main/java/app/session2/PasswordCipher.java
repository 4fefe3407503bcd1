/*
 * Encrypts and decrypts short strings with a key derived from a passphrase by password-based
 * encryption with MD5 and DES, exchanging the ciphertext as Base64 text. Both methods derive the
 * key the same way from the shared salt and iteration count. Decrypt therefore reverses encrypt
 * only when the passphrase and these two fields are the same as when the text was encrypted.
 */
package app.session2;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

public class PasswordCipher {

    // placeholder 8-byte salt
    byte[] salt = new byte[]{0, 0, 0, 0, 0, 0, 0, 0};

    /**
     * Changing salt or iterations means strings encrypted before the change no longer decrypt.
     */
    int iterations = 19;

    /**
     * Both ciphers are rebuilt and reinitialised on every call, so nothing carries over from one
     * call to the next.
     */
    Cipher encryptCipher;
    Cipher decryptCipher;

    /**
     * Reverses encrypt by Base64-decoding, decrypting and reading the bytes as UTF-8. A different
     * passphrase usually fails the padding check and throws BadPaddingException. Malformed Base64
     * throws IllegalArgumentException from Base64.decode.
     */
    public String decrypt(String originalPassphrase, String encryptedPassword) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        KeySpec keyspec = new PBEKeySpec(originalPassphrase.toCharArray(), salt, iterations);
        SecretKeyFactory factory = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
        SecretKey key = factory.generateSecret(keyspec);

        AlgorithmParameterSpec paramspec = new PBEParameterSpec(salt, iterations);
        // key.getAlgorithm() names the same PBE transformation, so the cipher matches the derived
        // key.
        decryptCipher = Cipher.getInstance(key.getAlgorithm());
        decryptCipher.init(Cipher.DECRYPT_MODE, key, paramspec);

        byte[] bDecode = Base64.decode(encryptedPassword, Base64.DEFAULT);
        byte[] bDecoded = decryptCipher.doFinal(bDecode);
        String originalText = new String(bDecoded, "UTF-8");

        return originalText;

    }

    /**
     * Base64.DEFAULT output ends with a line break, which Base64.decode in decrypt accepts when
     * the text comes back.
     */
    public String encrypt(String originalPassphrase, String passwordToEncrypt) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        KeySpec keyspec = new PBEKeySpec(originalPassphrase.toCharArray(), salt, iterations);
        SecretKeyFactory factory = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
        SecretKey key = factory.generateSecret(keyspec);

        AlgorithmParameterSpec paramspec = new PBEParameterSpec(salt, iterations);
        encryptCipher = Cipher.getInstance(key.getAlgorithm());
        encryptCipher.init(Cipher.ENCRYPT_MODE, key, paramspec);

        byte[] original = passwordToEncrypt.getBytes("UTF-8");
        byte[] encrypt = encryptCipher.doFinal(original);
        String encryptedText = Base64.encodeToString(encrypt, Base64.DEFAULT);

        return encryptedText;

    }

}
