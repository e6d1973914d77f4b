/*
 * Checks whether the installed package was signed with one of a fixed set of certificates. It
 * hashes the first signing certificate with SHA-1 and compares the uppercase hex against a list of
 * accepted fingerprints. sha1Hex asks for the "BC" provider; if that fails, checkSignature retries
 * with the default SHA-1 provider, and it returns false only if SHA-1 is unavailable altogether.
 */
package com.dalleren.melronia.biz;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

public abstract class SignatureVerifier {
    /**
     * Two uppercase characters per byte, high nibble first: 0x3D gives "3D", and the 0xFF mask
     * turns byte -1 into "FF" instead of a negative index. An empty array gives "".
     */
    public static String toHex(byte[] bytes) {
        char[] hexArray = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    public static String sha1Hex(byte[] in) throws NoSuchAlgorithmException, NoSuchProviderException {
        MessageDigest digest = MessageDigest.getInstance("SHA1", "BC");
        digest.update(in);
        return toHex(digest.digest());
    }

    /**
     * Throws NameNotFoundException if the package lookup fails, and returns false when there are
     * no signatures. Only the first signature is checked, and the match is exact, which works
     * because toHex emits uppercase like the list.
     */
    public static boolean checkSignature(Context context) throws PackageManager.NameNotFoundException {
        boolean validSignature = false;
        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
        if (packageInfo.signatures.length > 0) {
            Signature signature = packageInfo.signatures[0];
            String digestStr = "";
            try {
                digestStr = sha1Hex(signature.toByteArray());
                // This log line is not guarded by the debug flag, so it runs in every build.
                Log.d("Signature", digestStr);
            } catch (NoSuchProviderException | NoSuchAlgorithmException e) {
                try {
                    digestStr = toHex(MessageDigest.getInstance("SHA1").digest(signature.toByteArray()));
                } catch (NoSuchAlgorithmException e2) {
                    return false;
                }
            }
            // Impronte SHA1 dei certificati di firma accettati
            if (
                    "8A5053C3E90BA3AD45CB74D4A40B04BE2D2B263D".equals(digestStr) ||
                    "12C380C3600C6C283C6FE1F8D3D6810D71CC875A".equals(digestStr) ||
                    "D04FCA5E534C6C824371DFE611EBA1F28E3ED3F8".equals(digestStr) ||
                    "CEC2BE8F8152E84500724C644B199E842DB02E66".equals(digestStr) ||
                    "44E808E926CF067D9394AB4793099A71C0C6A000".equals(digestStr) ||
                    "84D3FA5730234F919182BA0E83CA0E4DA2B0D59D".equals(digestStr) ||
                    "26E722C9EC66C069F2D8130F93B354D926A59ECF".equals(digestStr) ||
                    "5AAF26C9AC324DECA85AFC6F97E528AD2908E4AF".equals(digestStr) ||
                    "A424BCD315FDA917803F9674FE4119F634657F27".equals(digestStr)
            )
                validSignature = true;
        }

        return validSignature;
    }

}
