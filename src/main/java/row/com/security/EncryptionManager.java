/*
 * Two independent tools share one SecureRandom: salted PBKDF2-HMAC-SHA256 password hashing, and
 * AES-GCM text encryption under one key that key() reads from or creates in
 * config/safelogin/secret.key. Each pair must agree on a layout: "salt:hash" for hashPassword and
 * verifyPassword, and the 12-byte IV ahead of the ciphertext for encryptAES and decryptAES.
 */
package row.com.security;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Password hashing and the AES encryption of stored player data, with the JDK's own crypto.
 */
public class EncryptionManager {
    /** Made at random on first use and read back after a restart, so stored data stays readable. */
    private static final Path KEY_FILE = Paths.get("config", "safelogin", "secret.key");
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final int IV_LENGTH = 12;
    private static SecretKey key;

    /**
     * Salted PBKDF2 hash, stored as "salt:hash" in Base64.
     */
    public static String hashPassword(String password) throws Exception {
        // A fresh salt per call means two hashes of one password differ, so stored values can only
        // be checked through verifyPassword.
        byte[] salt = new byte[16];
        RANDOM.nextBytes(salt);
        Base64.Encoder base64 = Base64.getEncoder();
        return base64.encodeToString(salt) + ":" + base64.encodeToString(pbkdf2(password, salt));
    }

    /**
     * Never throws: a stored value it cannot read gives false.
     */
    public static boolean verifyPassword(String password, String stored) {
        try {
            // Standard Base64 has no colon, so a well-formed value splits into exactly two parts;
            // null or colon-free input throws, and the catch turns that into false.
            String[] parts = stored.split(":");
            Base64.Decoder base64 = Base64.getDecoder();
            return MessageDigest.isEqual(base64.decode(parts[1]), pbkdf2(password, base64.decode(parts[0])));
        } catch (Exception e) {
            return false;
        }
    }

    private static byte[] pbkdf2(String password, byte[] salt) throws Exception {
        // 65536 rounds and 256-bit output: a 16-byte salt is 24 Base64 characters and the 32-byte
        // hash is 44, so a stored value is 69 characters.
        PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, 65536, 256);
        return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
    }

    /**
     * AES-GCM with a random IV in front, as Base64 text.
     */
    public static String encryptAES(String plain) throws Exception {
        byte[] iv = new byte[IV_LENGTH];
        RANDOM.nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, key(), new GCMParameterSpec(128, iv));
        byte[] sealed = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
        // Output is the IV, then the ciphertext with its 16-byte tag; e.g. 5 bytes of text give 12
        // + 5 + 16 = 33 bytes, or 44 Base64 characters.
        byte[] out = new byte[IV_LENGTH + sealed.length];
        System.arraycopy(iv, 0, out, 0, IV_LENGTH);
        System.arraycopy(sealed, 0, out, IV_LENGTH, sealed.length);
        return Base64.getEncoder().encodeToString(out);
    }

    /**
     * Throws for text encrypted under another key or altered.
     */
    public static String decryptAES(String encrypted) throws Exception {
        byte[] data = Base64.getDecoder().decode(encrypted.trim());
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, key(), new GCMParameterSpec(128, data, 0, IV_LENGTH));
        return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), StandardCharsets.UTF_8);
    }

    /**
     * Synchronized so two first calls cannot each generate a key and overwrite the file, which
     * would leave data sealed under a key the file no longer holds.
     */
    private static synchronized SecretKey key() throws Exception {
        if (key == null) {
            if (Files.exists(KEY_FILE)) {
                // A nonzero decoded length other than 16, 24 or 32 bytes is accepted here and only
                // rejected when Cipher.init runs.
                key = new SecretKeySpec(Base64.getDecoder().decode(Files.readString(KEY_FILE).trim()), "AES");
            } else {
                KeyGenerator generator = KeyGenerator.getInstance("AES");
                generator.init(256);
                key = generator.generateKey();
                Files.createDirectories(KEY_FILE.getParent());
                Files.writeString(KEY_FILE, Base64.getEncoder().encodeToString(key.getEncoded()));
            }
        }
        return key;
    }
}
