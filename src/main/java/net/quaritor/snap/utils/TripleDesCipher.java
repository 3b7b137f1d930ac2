/*
 * Encrypts a string into Base64 text, and decrypts such text back, with DESede in CBC mode and
 * PKCS5 padding. On each call the key and IV strings given to the constructor are turned into
 * bytes, and a new Cipher is built, so no cipher state carries over between calls. Each JCE
 * exception is wrapped in a DatabaseException with AppDataErrorCode.DEFAULT. decrypt reverses
 * encrypt only when both use the same key and IV.
 */
package net.quaritor.snap.utils;

import android.util.Base64;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import exceptions.AppDataErrorCode;
import exceptions.DatabaseException;

/**
 * This class encrypts the passed plain text and returns it as a Base64 string. Also decrypts a Base64 encoded
 * cipher text and returns the decrypted plain text. This class uses the standard Triple DES Cipher with CBC
 * (Cipher Block Chaining) mode.
 */

public final class TripleDesCipher {

    private static final String CIPHER_ALGORITHM = "DESede";
    private static final String CIPHER_TRANSFORMATION = "DESede/CBC/PKCS5Padding";

    private String key;
    private String initializationVector;

    public TripleDesCipher(String key, String initializationVector) {
        this.key = key;
        this.initializationVector = initializationVector;
    }

    /**
     * The Base64 text must decode to a multiple of the 8-byte block size, or doFinal throws
     * IllegalBlockSizeException. A wrong key, a wrong IV or altered data usually makes padding
     * removal throw BadPaddingException; both are wrapped.
     */
    String decrypt(String cipheredByte) throws DatabaseException {
        byte[] encryptedData;
        byte[] decryptedData;
        Cipher cipher = null;

        encryptedData = Base64.decode(cipheredByte, Base64.DEFAULT);

        try {
            cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            throw new DatabaseException(e, AppDataErrorCode.DEFAULT);
        }

        // This local key shadows the field, so this.key is needed to reach the key string. Key
        // bytes of a length DESede rejects make init throw InvalidKeyException, and an IV that is
        // not 8 bytes makes it throw InvalidAlgorithmParameterException.
        SecretKeySpec key = new SecretKeySpec(this.key.getBytes(), CIPHER_ALGORITHM);
        IvParameterSpec ivSpec = new IvParameterSpec(initializationVector.getBytes());

        try {
            cipher.init(Cipher.DECRYPT_MODE, key, ivSpec);
        } catch (InvalidKeyException | InvalidAlgorithmParameterException e) {
            throw new DatabaseException(e, AppDataErrorCode.DEFAULT);
        }

        try {
            decryptedData = cipher.doFinal(encryptedData);
        } catch (IllegalBlockSizeException | BadPaddingException e) {
            throw new DatabaseException(e, AppDataErrorCode.DEFAULT);
        }
        // Bytes become text with the platform default charset, the same one encrypt uses in
        // getBytes.
        return new String(decryptedData);
    }

    /**
     * PKCS5 padding rounds the text up to the next multiple of 8 bytes and adds a full block when
     * the text is already aligned: 5 bytes encrypt to 8, and 8 bytes encrypt to 16.
     */
    public String encrypt(String data) throws DatabaseException {
        byte[] normalText;
        byte[] keyBytes;
        byte[] encryptedText = new byte[0];
        Cipher cipher = null;

        normalText = data.getBytes();
        keyBytes = this.key.getBytes();

        try {
            cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            throw new DatabaseException(e, AppDataErrorCode.DEFAULT);
        }

        SecretKeySpec key = new SecretKeySpec(keyBytes, CIPHER_ALGORITHM);
        IvParameterSpec ivSpec = new IvParameterSpec(initializationVector.getBytes());

        if (cipher != null) {
            try {
                cipher.init(Cipher.ENCRYPT_MODE, key, ivSpec);
            } catch (InvalidKeyException | InvalidAlgorithmParameterException e) {
                throw new DatabaseException(e, AppDataErrorCode.DEFAULT);
            }

            try {
                encryptedText = cipher.doFinal(normalText);
            } catch (IllegalBlockSizeException | BadPaddingException e) {
                throw new DatabaseException(e, AppDataErrorCode.DEFAULT);
            }
        }
        // Base64.DEFAULT inserts line breaks in the output; decoding with DEFAULT in decrypt
        // accepts them.
        return Base64.encodeToString(encryptedText, Base64.DEFAULT);
    }
}
