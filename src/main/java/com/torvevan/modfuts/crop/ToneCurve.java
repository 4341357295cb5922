/*
 * Holds three 256-entry lookup tables, one per color channel, each mapping an input level from 0
 * to 255 to an output level. The no-argument constructor computes built-in tables, and the other
 * constructors read the tables as raw bytes from a file or an asset. If opening the data fails,
 * the exception is printed and the tables stay null, so the getters then return null.
 */
package com.torvevan.modfuts.crop;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ToneCurve {

    /**
     * Each table is indexed by input level. The getters return these arrays themselves, not
     * copies.
     */
    int[] redTable = null;
    int[] greenTable = null;
    int[] blueTable = null;

    public ToneCurve() {
        initDefaultTables();
    }

    public ToneCurve(Context context, String path) {
        this(context, false, path);
    }

    public ToneCurve(Context context, boolean isFromFile, String path) {
        // data over 800 bytes carries an extra lookup table applied to every channel
        try {
            // readTables reads 768 bytes (three tables of 256) and readMappedTables reads 1024, so
            // the 800-byte threshold separates the two layouts. For an asset, the stream's
            // available() count is used as the size.
            if (isFromFile) {
                File file = new File(path);
                if (file.length() > 800)
                    readMappedTables(new FileInputStream(path));
                else
                    readTables(new FileInputStream(path));
            } else {
                if (context.getAssets().open(path).available() > 800)
                    readMappedTables(context.getAssets().open(path));
                else
                    readTables(context.getAssets().open(path));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the shared table first and then each channel table, replacing every channel entry with
     * the shared entry it indexes. For example, a red byte of 20 at index 10 with shared[20] = 25
     * gives redTable[10] = 25.
     */
    private void readMappedTables(InputStream in) {
        int mappingTable[] = null;
        mappingTable = new int[256];
        redTable = new int[256];
        greenTable = new int[256];
        blueTable = new int[256];
        // In both readers, data that ends early makes readByte throw EOFException, which is
        // printed. Entries not yet read stay 0.
        try {
            DataInputStream dis = new DataInputStream(new BufferedInputStream(in));
            for (int i = 0; i < 256; ++i) {
                // readByte is signed, so bytes above 127 arrive negative, and adding 256 restores
                // the range 0 to 255 (-56 becomes 200). This must happen before the lookup, or the
                // index would be negative.
                mappingTable[i] = dis.readByte();
                if (mappingTable[i] < 0)
                    mappingTable[i] += 256;
            }
            for (int i = 0; i < 256; ++i) {
                redTable[i] = dis.readByte();
                if (redTable[i] < 0)
                    redTable[i] += 256;
                redTable[i] = mappingTable[redTable[i]];
            }
            for (int i = 0; i < 256; ++i) {
                greenTable[i] = dis.readByte();
                if (greenTable[i] < 0)
                    greenTable[i] += 256;
                greenTable[i] = mappingTable[greenTable[i]];
            }
            for (int i = 0; i < 256; ++i) {
                blueTable[i] = dis.readByte();
                if (blueTable[i] < 0)
                    blueTable[i] += 256;
                blueTable[i] = mappingTable[blueTable[i]];
            }
            dis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void readTables(InputStream in) {
        redTable = new int[256];
        greenTable = new int[256];
        blueTable = new int[256];
        try {
            DataInputStream dis = new DataInputStream(new BufferedInputStream(in));
            for (int i = 0; i < 256; ++i) {
                redTable[i] = dis.readByte();
                if (redTable[i] < 0)
                    redTable[i] += 256;
            }
            for (int i = 0; i < 256; ++i) {
                greenTable[i] = dis.readByte();
                if (greenTable[i] < 0)
                    greenTable[i] += 256;
            }
            for (int i = 0; i < 256; ++i) {
                blueTable[i] = dis.readByte();
                if (blueTable[i] < 0)
                    blueTable[i] += 256;
            }
            dis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds piecewise linear tables split at 128, with green and blue identical. At 64, red is 48
     * and green is 80; at 128, red is 97 and green is 159; at 255, both are 254. The int casts
     * truncate toward zero.
     */
    private void initDefaultTables() {
        redTable = new int[256];
        greenTable = new int[256];
        blueTable = new int[256];
        for (int i = 0; i < 128; ++i) {
            redTable[i] = (int) (0.7559 * i);
            greenTable[i] = (int) (1.252 * i);
            blueTable[i] = (int) (1.252 * i);
        }
        for (int i = 128; i < 256; ++i) {
            redTable[i] = (int) (1.2422 * i - 62.);
            greenTable[i] = (int) (0.75 * i + 63);
            blueTable[i] = (int) (0.75 * i + 63);
        }
    }

    public int[] getRedTable() {
        return redTable;
    }

    public int[] getGreenTable() {
        return greenTable;
    }

    public int[] getBlueTable() {
        return blueTable;
    }

}
