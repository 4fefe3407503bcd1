/*
 * Decrypts a file with AES in CBC mode, using a key stretched from a password by PBKDF2, streaming
 * ciphertext from one path to plaintext at another. decryptFile reads through a CipherInputStream
 * set up with deriveKey's result and the salt and IV fixed in the constructor.
 */
package app.download2;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class FileDecrypter {
    /**
     * Every file uses the same salt and IV, so data only decrypts correctly if it was encrypted
     * with these same values.
     */
    byte[] salt;
    byte[] iv;

    public FileDecrypter(){
        salt = new byte[] { (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0 };
        iv = new byte[] { (byte)1,(byte)1, (byte)1, (byte)1, (byte)1, (byte)1, (byte)1, (byte)1,
                (byte)1,(byte)1, (byte)1, (byte)1, (byte)1, (byte)1, (byte)1, (byte)1 };
    }

    /**
     * Returns true once the whole stream has been decrypted and written; any exception, such as a
     * null key or an unreadable source, is printed and returns false.
     */
    public boolean decryptFile(String sourceFile, String destinationFile, String key) {

        try{
            FileInputStream is = new FileInputStream(sourceFile);
            FileOutputStream os = new FileOutputStream(destinationFile);

            // PBEKeySpec takes the password as a char array.
            char[] passwordchar = new char[key.length()];
            for(int i = 0; i < key.length(); i++)
                passwordchar[i] = key.charAt(i);

            SecretKey theKey = deriveKey(passwordchar, salt);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, theKey, new IvParameterSpec(iv));
            CipherInputStream cis = new CipherInputStream(is, cipher);
            // CipherInputStream may return fewer bytes than the buffer holds, so only the i bytes
            // actually read are written each time.
            byte[] b = new byte[8];

            int i = cis.read(b);
            while (i != -1) {
                os.write(b, 0, i);
                i = cis.read(b);
            }

            os.flush();
            os.close();
            cis.close();

            return true;
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * PBKDF2 with HMAC-SHA1 and 1000 iterations yields 256 bits, a 32-byte AES-256 key. The
     * derived bytes are rewrapped as an AES SecretKeySpec so that Cipher.init accepts them as an
     * AES key.
     */
    public SecretKey deriveKey(char[] password, byte[] salt) throws NoSuchAlgorithmException, InvalidKeySpecException {
        SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        PBEKeySpec pbeKeySpec = new PBEKeySpec(password, salt, 1000, 256);
        SecretKey secretKey = factory.generateSecret(pbeKeySpec);
        SecretKey key = new SecretKeySpec(secretKey.getEncoded(), "AES");
        return key;
    }
}
