/*
 * Stand-in for Walle's WalleChannelReader (com.meituan.android.walle:library, not served by any
 * registry). Reads the channel that Walle's packaging step writes into the installed APK: an
 * ID-value pair with id 0x71777777 in the APK Signing Block (APK Signature Scheme v2) holding JSON
 * like {"channel":"xxx"}.
 */
package com.meituan.android.walle;

import android.content.Context;

import org.json.JSONObject;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.Arrays;

public final class WalleChannelReader {

    private static final int CHANNEL_BLOCK_ID = 0x71777777;
    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final int EOCD_MIN_SIZE = 22;
    private static final int MAX_COMMENT_SIZE = 0xffff;
    private static final byte[] SIGNING_BLOCK_MAGIC = "APK Sig Block 42".getBytes(Charset.forName("US-ASCII"));

    private WalleChannelReader() {
    }

    /**
     * The channel written into the installed APK, or null when there is no APK file, no signing
     * block, no channel pair or no "channel" in it.
     */
    public static String getChannel(Context context) {
        try (RandomAccessFile apk = new RandomAccessFile(context.getApplicationInfo().sourceDir, "r")) {
            byte[] value = findIdValue(apk, CHANNEL_BLOCK_ID);
            if (value == null) {
                return null;
            }
            return new JSONObject(new String(value, Charset.forName("UTF-8"))).getString("channel");
        } catch (Exception e) {
            return null;
        }
    }

    private static byte[] findIdValue(RandomAccessFile apk, int id) throws Exception {
        long centralDirOffset = findCentralDirectoryOffset(apk);
        if (centralDirOffset < 24) {
            return null;
        }
        // The signing block ends right before the central directory: its size (uint64) and magic.
        ByteBuffer footer = read(apk, centralDirOffset - 24, 24);
        long blockSize = footer.getLong();
        byte[] magic = new byte[16];
        footer.get(magic);
        if (!Arrays.equals(magic, SIGNING_BLOCK_MAGIC)) {
            return null;
        }
        // blockSize counts everything after the leading size field.
        if (blockSize < 24 || blockSize > centralDirOffset - 8) {
            return null;
        }
        long blockStart = centralDirOffset - blockSize - 8;
        if (read(apk, blockStart, 8).getLong() != blockSize) {
            return null;
        }
        ByteBuffer pairs = read(apk, blockStart + 8, (int) (blockSize - 24));
        while (pairs.remaining() >= 8) {
            long length = pairs.getLong();
            if (length < 4 || length > pairs.remaining()) {
                return null;
            }
            int pairId = pairs.getInt();
            if (pairId == id) {
                byte[] value = new byte[(int) (length - 4)];
                pairs.get(value);
                return value;
            }
            pairs.position(pairs.position() + (int) (length - 4));
        }
        return null;
    }

    /** The central directory offset from the End of Central Directory record, or -1. */
    private static long findCentralDirectoryOffset(RandomAccessFile apk) throws Exception {
        long fileSize = apk.length();
        if (fileSize < EOCD_MIN_SIZE) {
            return -1;
        }
        int tailSize = (int) Math.min(fileSize, EOCD_MIN_SIZE + MAX_COMMENT_SIZE);
        ByteBuffer tail = read(apk, fileSize - tailSize, tailSize);
        // The record ends with a comment of variable length, so look from the end backwards for
        // a signature whose comment length reaches exactly to the end of the file.
        for (int i = tailSize - EOCD_MIN_SIZE; i >= 0; i--) {
            if (tail.getInt(i) == EOCD_SIGNATURE
                    && (tail.getShort(i + 20) & 0xffff) == tailSize - EOCD_MIN_SIZE - i) {
                return tail.getInt(i + 16) & 0xffffffffL;
            }
        }
        return -1;
    }

    private static ByteBuffer read(RandomAccessFile apk, long offset, int size) throws Exception {
        byte[] bytes = new byte[size];
        apk.seek(offset);
        apk.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }
}
