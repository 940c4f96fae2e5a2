package com.galvotro.apps.appt;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Builds the AES/CBC cipher of the backup encryption. The key is the first 16 bytes of the SHA-256
 * of key + salt (UTF-8); the IV is the iv text's bytes cut or zero-padded to 16.
 */
public final class CipherFactory {

    private final String key;
    private final String salt;
    private final String iv;

    public CipherFactory(String key, String salt, String iv) {
        this.key = key;
        this.salt = salt;
        this.iv = iv;
    }

    public Cipher encryptCipher() throws GeneralSecurityException {
        byte[] hash = MessageDigest.getInstance("SHA-256")
                .digest((key + salt).getBytes(StandardCharsets.UTF_8));
        byte[] ivBytes = Arrays.copyOf(iv.getBytes(StandardCharsets.UTF_8), 16);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(hash, 16), "AES"),
                new IvParameterSpec(ivBytes));
        return cipher;
    }
}
