/*
 * Rebuilds an image stored with an encrypted head. It reads the head's length and bytes, decrypts
 * them through CryptoKeyManager, puts the plaintext at the start of a buffer, fills the rest
 * straight from the file and decodes the whole buffer into a Bitmap. Every failure, including
 * out-of-memory and a failed decrypt, prints the error and returns null.
 */
package com.torvevan.modfuts.crop;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.torvevan.modfuts.exception.CryptoException;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class AssetBitmapLoader {
    // The file starts with a 4-byte length and an encrypted block of that length;
    // the decrypted block followed by the rest of the file is the image data.
    public static Bitmap loadDecryptedBitmap(String imagePath) {
        Bitmap bitmap = null;
        if (imagePath != null && new File(imagePath).exists()) {
            byte[] decryptedHead = null;
            int offset = 0;
            long lengthOfFile = new File(imagePath).length();
            try {
                int imageSize = (int) lengthOfFile;
                InputStream inputStream = new FileInputStream(imagePath);
                // The buffer is sized to the whole file, not to the image: with a 1000-byte file,
                // a 100-byte block and 96 decrypted bytes, the tail read asks for 904 bytes while
                // 896 remain.
                byte[] data = new byte[imageSize];
                byte[] headLengthBytes = new byte[4];
                inputStream.read(headLengthBytes, 0, headLengthBytes.length);
                int headLength = CryptoKeyManager.bytesToInt(headLengthBytes);
                byte[] encryptedHead = new byte[headLength];
                inputStream.read(encryptedHead, 0, encryptedHead.length);
                try {
                    decryptedHead = CryptoKeyManager.decrypt(encryptedHead);
                } catch (CryptoException e) {
                    e.printStackTrace();
                }
                if (decryptedHead != null) {
                    int decryptedLength = decryptedHead.length;
                    for (int i = 0; i < decryptedLength; i++) {
                        data[offset] = decryptedHead[i];
                        offset++;
                    }
                    inputStream.read(data, offset, imageSize - decryptedLength);
                    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                }
                inputStream.close();
            } catch (OutOfMemoryError oomError) {
                oomError.printStackTrace();
            } catch (Exception ioError) {
                ioError.printStackTrace();
            }
            return bitmap;
        }
        // A null path or a missing file returns null without opening anything.
        return null;
    }
}
