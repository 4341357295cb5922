/*
 * Builds a DES key from a stored settings value and checks it against an encrypted copy kept in a
 * file under the storage root. initKey must run before decrypt, since both use the shared static
 * key. isValid reports the outcome of the last initKey and reads false until a run finishes. On
 * the first run there is no file, so the value is encrypted and written. Later runs decrypt the
 * file and compare it byte by byte with the current value.
 */
package com.torvevan.modfuts.crop;

import android.content.Context;

import com.torvevan.modfuts.exception.CryptoException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class CryptoKeyManager {
    /**
     * The file name is appended to the root directory string as is, with no separator added.
     */
    private static final String keyFilePath = StorageDirs.getRootDir() + "ntc";

    private static Key secretKey = null;
    /**
     * Cleared at the start of initKey and set again only on paths that reach its end, so the early
     * mismatch returns leave it false.
     */
    private static boolean initialized = false;
    private static boolean valid = false;

    public static Key initKey(Context context) {
        String key = "354957031763762";
        String content = SettingsUtil.getValue(context, key);
        // DESKeySpec needs at least 8 bytes, so a shorter value such as a 5-byte string is
        // replaced by the fixed fallback string; only the first 8 bytes form the key.
        if (content.getBytes().length < 8) {
            content = key;
        }
        initialized = false;
        SecretKeyFactory factory;
        try {
            DESKeySpec keySpec = new DESKeySpec(content.getBytes());
            factory = SecretKeyFactory.getInstance("DES");
            secretKey = factory.generateSecret(keySpec);
            byte[] encodeKeyFromFile = readKeyFile();
            if (encodeKeyFromFile != null) {
                Cipher cipher = Cipher.getInstance("DES");
                // Mode 2 is Cipher.DECRYPT_MODE; a wrong key or a damaged file throws here and is
                // caught below, leaving valid false.
                cipher.init(2, secretKey);
                byte[] decodeKey = cipher.doFinal(encodeKeyFromFile);
                byte[] contentBytes = content.getBytes();
                // A length mismatch or any differing byte means the stored value no longer matches
                // the file; these returns skip setting initialized, so isValid reports false.
                if (decodeKey.length != contentBytes.length) {
                    valid = false;
                    return secretKey;
                }
                for (int i = 0; i < decodeKey.length; i += 1) {
                    if (decodeKey[i] != contentBytes[i]) {
                        valid = false;
                        return secretKey;
                    }
                }
                valid = true;
            } else {
                Cipher cipher2 = Cipher.getInstance("DES");
                // Mode 1 is Cipher.ENCRYPT_MODE; the ciphertext of the current value becomes the
                // reference that later runs compare against.
                cipher2.init(1, secretKey);
                writeKeyFile(cipher2.doFinal(content.getBytes()));
                valid = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The method still returns whatever secretKey holds, which is null if key construction
            // threw on the first run.
            valid = false;
        }
        initialized = true;
        return secretKey;
    }

    public static boolean isValid() {
        return initialized ? valid : false;
    }

    /**
     * Reads at most 64 bytes in a single read call and returns a copy trimmed to the count read. A
     * missing or empty file, or a read error, gives null, which initKey treats as a first run. The
     * root directory is created first so that the later writeKeyFile call has a directory to write
     * into.
     */
    private static byte[] readKeyFile() {
        new File(StorageDirs.getRootDir()).mkdirs();
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(keyFilePath);
            int maxSize = 64;
            byte[] buffer = new byte[maxSize];
            int nbBytes = inputStream.read(buffer);
            if (nbBytes != -1 && nbBytes > 0) {
                byte[] newBuffer = new byte[nbBytes];
                for (int i = 0; i < newBuffer.length; i += 1) {
                    newBuffer[i] = buffer[i];
                }
                if (inputStream == null) {
                    return newBuffer;
                }
                try {
                    inputStream.close();
                    return newBuffer;
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                    return newBuffer;
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
            }
            return null;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
            }
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
            }
            return null;
        } catch (Throwable t) {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
            }
            throw t;
        }
    }

    /**
     * Returns true only if open, write, flush and close all succeed.
     */
    private static boolean writeKeyFile(byte[] data) {
        boolean z = false;
        try {
            OutputStream outputStream = new FileOutputStream(keyFilePath);
            outputStream.write(data, 0, data.length);
            outputStream.flush();
            outputStream.close();
            z = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return z;
    }

    /**
     * Uses the key from the last initKey. Padding and block-size errors surface as an unchecked
     * CryptoException, while other failures are printed and give null.
     */
    public static byte[] decrypt(byte[] data) {
        byte[] decodeBytes = null;
        try {
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(2, secretKey);
            decodeBytes = cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
            if ((e instanceof IllegalBlockSizeException) || (e instanceof BadPaddingException)) {
                throw sneakyThrow(new CryptoException("error when decrypt"));
            }
        }
        return decodeBytes;
    }

    /**
     * Reads the first four bytes as a big-endian int; the array needs at least four. Masking with
     * 255 stops sign extension, so {0x00, 0x00, 0x01, 0x80} gives 256 + 128 = 384 rather than a
     * negative value.
     */
    public static int bytesToInt(byte[] bytes) {
        int result = 0;
        for (int i = 0; i < 4; i += 1) {
            result = (result << 8) | (bytes[i] & 255);
        }
        return result;
    }

    // Throws the given exception without it having to be declared.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so it never fails; the exception propagates
        // unchanged while the compiler sees no checked throw.
        throw (T) thrown;
    }
}
