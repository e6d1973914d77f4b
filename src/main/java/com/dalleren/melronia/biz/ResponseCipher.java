/*
 * Decodes server replies in three stages: Base64 text, then AES in CFB8 mode without padding,
 * then, for decryptAndUnzip, a gzip stage. The AES key is the bytes of an MD5 hex string and the
 * IV is a fixed string. decrypt and decryptAndUnzip repeat the same cipher setup. Both catch every
 * failure, log a warning and return null, which ProgramSearch treats as missing data.
 */
package com.dalleren.melronia.biz;

import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import config.AppConfig;

public abstract class ResponseCipher {

    /**
     * Copies the decompressed stream through a 32-byte buffer and decodes the bytes as UTF-8;
     * input that is not gzip makes the stream throw IOException to the caller.
     */
    public static String unzip(byte[] compressed) throws IOException {
        ByteArrayInputStream bis = new ByteArrayInputStream(compressed);
        GZIPInputStream gis = new GZIPInputStream(bis, 32);
        ByteArrayOutputStream sb = new ByteArrayOutputStream();
        byte[] buffer = new byte[32];
        int len;
        while ((len = gis.read(buffer)) != -1) {
            sb.write(buffer, 0, len);
        }
        //close resources
        gis.close();
        bis.close();

        return sb.toString("UTF-8");
    }

    public static String decrypt(String encryptedString) {
        long startTime = 0;
        if (AppConfig.debug) startTime = System.nanoTime();
        String outstr = null;
        try {
            SecretKeySpec key = new SecretKeySpec(md5xzc("YOUR_KEY_HERE").getBytes(), "AES");
            IvParameterSpec iv = new IvParameterSpec("YOUR_IV_16_BYTES".getBytes());
            Cipher cipher = Cipher.getInstance("AES/CFB8/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, key, iv);
            // The text is Base64-decoded without line wrapping before decryption; the decrypted
            // bytes are then read as UTF-8 text.
            byte[] decryptedData = cipher.doFinal(Base64.decode(encryptedString.getBytes(), Base64.NO_WRAP));
            outstr = new String(decryptedData, "UTF8");
            if (AppConfig.debug) Log.d("Decrypt time", Long.toString((System.nanoTime() - startTime) / 1000000) + " ms");
        } catch (Exception e) {
            Log.w("ResponseCipher", "decrypt failed", e);
        }
        return outstr;
    }

    /**
     * The digest is rendered as a lowercase hex number, so leading zero bytes vanish; for example,
     * a digest starting with byte 0x0A yields 31 characters instead of 32. The bytes of this text,
     * not the raw digest, become the AES key.
     */
    private static String md5xzc(String in) throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        digest.update(in.getBytes());
        byte messageDigest[] = digest.digest();
        return new BigInteger(1, messageDigest).toString(16);
    }

    public static String decryptAndUnzip(String encryptedString) {
        long startTime = 0;
        if (AppConfig.debug) startTime = System.nanoTime();
        String outstr = null;
        try {
            SecretKeySpec key = new SecretKeySpec(md5xzc("YOUR_KEY_HERE").getBytes(), "AES");
            IvParameterSpec iv = new IvParameterSpec("YOUR_IV_16_BYTES".getBytes());
            Cipher cipher = Cipher.getInstance("AES/CFB8/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, key, iv);
            byte[] decryptedData = cipher.doFinal(Base64.decode(encryptedString.getBytes(), Base64.NO_WRAP));
            if (AppConfig.debug) Log.d("Decrypt time", Long.toString((System.nanoTime() - startTime) / 1000000) + " ms");
            // The unzip step runs on the decrypted bytes; both debug timings count from the same
            // start, so the second includes the first.
            outstr = unzip(decryptedData);
            if (AppConfig.debug) Log.d("Decrypt+Unzip time", Long.toString((System.nanoTime() - startTime) / 1000000) + " ms");
        } catch (Exception e) {
            Log.w("ResponseCipher", "decrypt or unzip failed", e);
        }
        return outstr;
    }

}
