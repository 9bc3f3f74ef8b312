/*
 * Writes string preferences whose values and keys are AES-encrypted and Base64-encoded. The
 * constructor derives a 256-bit key from the SHA-256 hash of the password and sets up three
 * ciphers once: CBC encrypt and decrypt ciphers for values, sharing one fixed IV, and an ECB
 * cipher for keys. putEncrypted then runs both strings through encryptString and commits them.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/*
 * Shared preferences whose values, and optionally keys, are stored AES-encrypted.
 */
public final class EncryptedPrefs {

    private final boolean keysEncrypted;

    private final SharedPreferences prefs;

    /**
     * ECB with no IV maps a given key name to the same stored name every time, which is what lets
     * a later lookup find the entry.
     */
    private final Cipher keyCipher;

    private final Cipher valueEncryptCipher;
    private final Cipher valueDecryptCipher;

    public EncryptedPrefs(Context context, String preferencesName, String password)
            throws CryptoException {

        try {
            this.valueEncryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            this.valueDecryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            this.keyCipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // The IV is the first block-size bytes (16 for AES) of a constant string, built once
            // and given to both value ciphers so decryption matches encryption.
            byte[] iv = new byte[valueEncryptCipher.getBlockSize()];
            System.arraycopy("fldsjfodasjifudslfjdsaofshaufihadsf".getBytes(), 0, iv, 0, valueEncryptCipher.getBlockSize());
            IvParameterSpec ivParams = new IvParameterSpec(iv);

            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.reset();
            // SHA-256 always yields 32 bytes, so any password length gives a 256-bit AES key.
            byte[] key = digest.digest(password.getBytes("UTF-8"));

            SecretKeySpec keySpec = new SecretKeySpec(key, "AES/CBC/PKCS5Padding");

            this.valueEncryptCipher.init(Cipher.ENCRYPT_MODE, keySpec, ivParams);
            this.valueDecryptCipher.init(Cipher.DECRYPT_MODE, keySpec, ivParams);
            this.keyCipher.init(Cipher.ENCRYPT_MODE, keySpec);
            this.prefs = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
            // Always true here, so putEncrypted encrypts every key.
            this.keysEncrypted = true;
        } catch (GeneralSecurityException e) {
            throw new CryptoException(e);
        } catch (UnsupportedEncodingException e) {
            throw new CryptoException(e);
        }
    }

    /* Stores an encrypted value under the (optionally encrypted) key */
    public final void putEncrypted(String key, String value) {
        String keyToWrite = keysEncrypted ? encryptString(key, keyCipher) : key;
        String valueToWrite = encryptString(value, valueEncryptCipher);
        // commit writes synchronously and its success flag is ignored; the Cipher fields are
        // shared and stateful, so concurrent calls need outside synchronization.
        prefs.edit().putString(keyToWrite, valueToWrite).commit();
    }

    /* Encrypts a string and encodes the result as Base64 */
    private static String encryptString(String decrypted, Cipher encryptCipher) throws CryptoException {
        try {
            byte[] bytes = decrypted.getBytes("UTF-8");
            byte[] encrypted = runCipher(encryptCipher, bytes);
            // PKCS5 padding rounds up to whole 16-byte blocks, e.g. a 5-byte value encrypts to 16
            // bytes and 24 Base64 characters; NO_WRAP keeps the stored text on one line.
            String encoded = Base64.encodeToString(encrypted, Base64.NO_WRAP);
            return encoded;
        } catch (UnsupportedEncodingException e) {
            throw new CryptoException(e);
        }
    }

    private static byte[] runCipher(Cipher cipher, byte[] bytes) throws CryptoException {
        try {
            // doFinal also resets the cipher to its initialized state, so the same instance can
            // serve the next call.
            return cipher.doFinal(bytes);
        } catch (Exception e) {
            throw new CryptoException(e);
        }
    }

    /**
     * Unchecked, so callers are not forced to handle it; it wraps the cipher, digest and encoding
     * failures raised in this class.
     */
    public static final class CryptoException extends RuntimeException {

        public CryptoException(Throwable throwable) {
            super(throwable);
        }
    }
}
