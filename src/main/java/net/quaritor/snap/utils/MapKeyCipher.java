package net.quaritor.snap.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts a Google Maps API key that a package stores encrypted: AES/CBC/PKCS5 with the given
 * key and init vector, the IV and the cipher text in Base64.
 */
public final class MapKeyCipher {

    private MapKeyCipher() {
    }

    /** The plain key, or null when it cannot be decrypted with this key and IV. */
    public static String decrypt(byte[] key, String initVector, String encryptedKey) {
        if (key == null || initVector == null || encryptedKey == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"),
                    new IvParameterSpec(Base64.decode(initVector, Base64.NO_WRAP)));
            return new String(cipher.doFinal(Base64.decode(encryptedKey, Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            Logger.logException("[MapKeyCipher][decrypt] ", e);
            return null;
        }
    }
}
