package net.quaritor.snap.utils;

import android.content.Context;
import android.provider.Settings;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the secrets the app keeps on the device (PIN, user names, tokens) with the app's key:
 * a random AES key made at first start (SplashActivity) and kept in the global preferences. The
 * key getters are the names callers use for that one key. Text is AES/CBC/PKCS5 with a random IV,
 * stored as Base64 of IV + cipher text.
 */
public class CryptoUtils {

    private static final String KEY_PREFERENCE = "encryptionKey";
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int KEY_BYTES = 32;
    private static final int IV_BYTES = 16;

    /** A new random key. */
    public static byte[] generateKey() {
        byte[] key = new byte[KEY_BYTES];
        new SecureRandom().nextBytes(key);
        return key;
    }

    /** A key derived from a device identifier and a device key (SHA-256 of both). */
    public static byte[] generateKey(String deviceIdentifier, String deviceKey) {
        try {
            return MessageDigest.getInstance("SHA-256").digest((deviceIdentifier + deviceKey).getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void storeKey(byte[] key, Context context) {
        PreferenceUtils.putString(PreferenceUtils.getPreferences(context), KEY_PREFERENCE, Base64.encodeToString(key, Base64.NO_WRAP));
    }

    /** The stored key, or an empty array when none was stored yet. */
    public static byte[] getStoredKey(Context context) {
        String stored = PreferenceUtils.getString(PreferenceUtils.getPreferences(context), KEY_PREFERENCE, null);
        return stored == null ? new byte[0] : Base64.decode(stored, Base64.NO_WRAP);
    }

    public static byte[] getKey(Context context) {
        return getStoredKey(context);
    }

    public static byte[] getEncryptionKey(Context context) {
        return getStoredKey(context);
    }

    public static byte[] getDeviceKey(Context context) {
        return getStoredKey(context);
    }

    public static byte[] getKeyBytes(Context context) {
        return getStoredKey(context);
    }

    public static byte[] getPrivateKey(Context context) {
        return getStoredKey(context);
    }

    public static byte[] getSecretKey(Context context) {
        return getStoredKey(context);
    }

    public static String getDeviceIdentifier(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The encrypted text, or null for null text or when it cannot be encrypted with the key. */
    public static String encrypt(byte[] key, String plainText) {
        if (plainText == null || key == null || key.length == 0) {
            return null;
        }
        try {
            byte[] iv = new byte[IV_BYTES];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
            byte[] out = Arrays.copyOf(iv, IV_BYTES + encrypted.length);
            System.arraycopy(encrypted, 0, out, IV_BYTES, encrypted.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            Logger.logException("[CryptoUtils][encrypt] ", e);
            return null;
        }
    }

    public static String encode(byte[] key, String plainText) {
        return encrypt(key, plainText);
    }

    /** The plain text, or null for null text or text that this key did not encrypt. */
    public static String decrypt(byte[] key, String encryptedText) {
        if (encryptedText == null || key == null || key.length == 0) {
            return null;
        }
        try {
            byte[] in = Base64.decode(encryptedText, Base64.NO_WRAP);
            if (in.length <= IV_BYTES) {
                return null;
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(in, 0, IV_BYTES));
            return new String(cipher.doFinal(in, IV_BYTES, in.length - IV_BYTES), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            Logger.logException("[CryptoUtils][decrypt] ", e);
            return null;
        }
    }
}
