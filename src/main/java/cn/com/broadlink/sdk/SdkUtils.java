/*
 * Static helpers shared across the package: hex and digest conversion, AES encryption and
 * decryption, debug logging gated by BLLet.DebugLog.islog, regex checks, locale and host lookups,
 * and zip extraction. The digest, AES, URL and DNS helpers catch their own exceptions and return
 * an empty string or null instead of throwing, so callers must check the result. unzip is declared
 * to throw, and it rejects any entry that resolves outside the target directory.
 */
package cn.com.broadlink.sdk;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class SdkUtils {

    /**
     * Each byte is masked to 0 to 255 and written as two hex digits; for example, byte -1 gives
     * "ff" and 10 gives "a", padded to "0a".
     */
    public static String toHex(byte[] bytes) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            String hex = Integer.toHexString(0xFF & bytes[i]);
            if (hex.length() < 2) {
                buffer.append(0);
            }
            buffer.append(hex);
        }
        return buffer.toString().toLowerCase();
    }

    private static String md5HexOfString(String input) {
        // getBytes uses the platform default charset, so non-ASCII input is hashed from that
        // encoding.
        return md5Hex(input.getBytes());
    }

    static String md5Hex(byte[] input) {
        // Starts empty, so a failed digest returns "" rather than null.
        String result = "";
        try {
            MessageDigest instance = MessageDigest.getInstance("MD5");
            instance.update(input);
            result = toHex(instance.digest());
        } catch (Exception e) {
            logException(e);
        }
        return result;
    }

    private static byte[] md5Digest(byte[] input) {
        try {
            MessageDigest instance = MessageDigest.getInstance("MD5");
            instance.update(input);
            return instance.digest();
        } catch (Exception e) {
            logException(e);
            // Returns null if MD5 cannot be obtained.
            return null;
        }
    }

    public static String sha1Hex(String toDigest) {
        String result = "";
        try {
            MessageDigest instance = MessageDigest.getInstance("SHA-1");
            instance.update(toDigest.getBytes());
            result = toHex(instance.digest());
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Reorders the 16 MD5 bytes by the table: output byte i is digest byte reorder[i], so output 0
     * is digest byte 7 and output 1 is digest byte 12.
     */
    public static byte[] permutedMd5(String input) {
        byte[] bys = new byte[16];
        int[] reorder = {7, 12, 3, 0, 11, 15, 2, 4, 5, 9, 14, 1, 13, 10, 8, 6};
        byte[] digest = md5Digest(input.getBytes());
        for (int i = 0; i < 16; i++) {
            bys[i] = digest[reorder[i]];
        }
        return bys;
    }

    /**
     * input is passed on as the AES key and the bytes of toEncrypt are the plaintext, with the
     * fixed 16-byte IV given here.
     */
    public static byte[] aesEncrypt(byte[] input, String toEncrypt) {
        return aesEncryptRaw(new byte[]{(byte) 0xEA, (byte) 0xAA, (byte) 0xAA, (byte) 0x3A, (byte) 0xBB, (byte) 0x58,
                (byte) 0x62, (byte) 0xA2, (byte) 0x19, (byte) 0x18, (byte) 0xB5, (byte) 0x77, (byte) 0x1D, (byte) 0x16,
                (byte) 0x15, (byte) 0xAA}, input, toEncrypt);
    }

    private static byte[] aesEncryptRaw(byte[] iv, byte[] input, String toEncrypt) {
        try {
            byte[] bytes = toEncrypt.getBytes();
            Cipher instance = Cipher.getInstance("AES/CBC/ZeroBytePadding");
            int blockSize = instance.getBlockSize();
            int length = bytes.length;
            // The plaintext is zero-filled up to a whole number of blocks; with AES's 16-byte
            // block, 20 bytes grow to 32, 16 stay 16, and an empty string stays empty.
            if (length % blockSize != 0) {
                length += blockSize - length % blockSize;
            }
            byte[] padded = new byte[length];
            System.arraycopy(bytes, 0, padded, 0, bytes.length);
            SecretKeySpec secretKeySpec = new SecretKeySpec(input, "AES");
            IvParameterSpec ivSpec = new IvParameterSpec(iv);
            instance.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivSpec);
            return instance.doFinal(padded);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static byte[] aesDecrypt(byte[] key, byte[] iv, byte[] encrypted) {
        if (encrypted == null) {
            return null;
        }
        try {
            // Expects PKCS7 padding and strips it; a wrong key, wrong IV or bad padding ends in
            // null.
            Cipher instance = Cipher.getInstance("AES/CBC/PKCS7Padding");
            SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");
            IvParameterSpec ivSpec = new IvParameterSpec(iv);
            instance.init(Cipher.DECRYPT_MODE, secretKeySpec, ivSpec);
            return instance.doFinal(encrypted);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] hexToBytes(String hex) {
        // Takes two hex digits per byte and ignores an odd trailing digit, so "abc" yields the
        // single byte 0xAB; non-hex characters throw NumberFormatException.
        byte[] bytes = new byte[(hex.length() / 2)];
        int pos = 0;
        for (int i = 0; i < bytes.length; i++) {
            int pos2 = pos + 2;
            // parseInt gives 0 to 255, and the byte cast maps 128 to 255 onto negative values, so
            // "ff" becomes -1.
            bytes[i] = (byte) Integer.parseInt(hex.substring(pos, pos2), 16);
            pos = pos2;
        }
        return bytes;
    }

    protected static void logException(Exception e) {
        if (BLLet.DebugLog.islog()) {
            Log.e(SdkConstants.LOG_TAG, "Exception: " + e.toString(), e);
        }
    }

    protected static void logVerbose(String message) {
        if (BLLet.DebugLog.islog()) {
            Log.v(SdkConstants.LOG_TAG, message);
        }
    }

    protected static void logDebug(String message) {
        if (BLLet.DebugLog.islog()) {
            Log.d(SdkConstants.LOG_TAG, message);
        }
    }

    private static boolean isValidEmail(String email) {
        return matchesRegex("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$", email);
    }

    private static boolean isDigits(String number) {
        // Needs at least one digit and nothing else, so "" fails.
        return matchesRegex("[0-9]+", number);
    }

    static boolean matchesRegex(String expression, String value) {
        // matches() tests the whole string rather than a substring, and the pattern is compiled
        // again on every call.
        return Pattern.compile(expression).matcher(value).matches();
    }


    /**
     * Joins language and country with a dash in lowercase, so en_US gives "en-us"; a locale with
     * no country gives "en-".
     */
    public static String getLocaleTag() {
        final Locale locale = Locale.getDefault();
        String country = locale.getCountry();
        return new StringBuffer(locale.getLanguage()).append("-").append(country).toString().toLowerCase();
    }

    public static String getUrlHost(String url) {
        String host = null;
        try {
            // A malformed URL is printed and null is returned.
            URL u = new URL(url);
            host = u.getHost();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return host;
    }

    public static String getHostAddress2(String domainName) {
        String hostAddress = null;
        try {
            // getByName resolves a host name or parses a literal address, blocking during lookup;
            // on failure, null is returned.
            InetAddress address = InetAddress.getByName(domainName);
            hostAddress = address.getHostAddress();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        return hostAddress;
    }

    /**
     * Recreates the archive's directories and files under Path. Every entry goes through
     * resolveZipEntry, so an entry such as "../x" aborts with IOException, and files already
     * written are left in place.
     */
    public static void unzip(File zipFile, String Path) throws Exception {
        ZipInputStream Zin = new ZipInputStream(new FileInputStream(zipFile));//输入源zip路径
        ZipEntry entry;
        while ((entry = Zin.getNextEntry()) != null) {
            if (entry.isDirectory()) {
                String subDir = entry.getName();
                // Drops the trailing separator from a directory entry name, so "img/" becomes
                // "img".
                subDir = subDir.substring(0, entry.getName().length() - 1);
                resolveZipEntry(Path, subDir).mkdirs();
            } else {
                final String zipEntryName = entry.getName();
                File mFile = resolveZipEntry(Path, zipEntryName);
                if (!mFile.getParentFile().exists()) {
                    mFile.getParentFile().mkdirs();
                }
                // createNewFile does nothing if the file exists; the stream below then overwrites
                // its content.
                mFile.createNewFile();

                FileOutputStream os = null;
                os = new FileOutputStream(mFile);
                byte[] buffer = new byte[1024];
                int len;
                // read returns -1 at the end of the current entry, so the copy stops there,
                // working in 1 KB chunks.
                while ((len = Zin.read(buffer)) != -1) {
                    os.write(buffer, 0, len);
                }

                Zin.closeEntry();
                os.close();
            }
        }
        Zin.close();

    }

    /**
     * Compares canonical paths, so "..", "." and symbolic links are resolved before the check. The
     * target must equal the base or lie beneath it.
     */
    private static File resolveZipEntry(String basePath, String entryName) throws IOException {
        String baseCanonical = new File(basePath + File.separator).getCanonicalPath();
        // A separator is appended so that a sibling whose path merely starts with the base, such
        // as /data/out2 for base /data/out, does not pass.
        String prefix = baseCanonical.endsWith(File.separator) ? baseCanonical : baseCanonical + File.separator;
        File target = new File(basePath + File.separator + entryName);
        String targetCanonical = target.getCanonicalPath();
        if (!targetCanonical.equals(baseCanonical) && !targetCanonical.startsWith(prefix)) {
            throw new IOException("Zip entry outside target directory: " + entryName);
        }
        return target;
    }

    private static File createFileWithDirs(String basePath, String dir) {
        // Splits on "/" and creates each parent in turn under basePath, which needs a trailing
        // separator for the joins to line up. For example, "a/b/c.txt" creates basePath+"a/" and
        // basePath+"a/b/" and returns c.txt inside the latter.
        String[] dirs = dir.split("/");

        if (dirs.length > 1) {
            for (int i = 0; i < dirs.length - 1; i++) {
                basePath = basePath + dirs[i] + "/";
                File file = new File(basePath);
                if (!file.exists())
                    file.mkdirs();
            }
            return new File(basePath, dirs[dirs.length - 1]);
        } else {
            return new File(basePath, dir);
        }
    }

}
