// Part of the PlayM4 player stand-in: the byte layout of the stand-in streams. The RTSP client and the
// EZVIZ player stand-ins build their header and frames with it, the Player reads them back (also from
// a recorded file).
package org.MediaPlayer.PlayM4;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

public class StreamFormat {

    public static final int HEADER_SIZE = 40;
    public static final int FRAME_SIZE = 512;
    public static final int DEFAULT_WIDTH = 704;
    public static final int DEFAULT_HEIGHT = 576;

    private static final int HEADER_MAGIC = 0x53545248; // "STRH"
    private static final int FRAME_MAGIC = 0x53545246; // "STRF"

    /** Stream header: magic, width, height */
    public static byte[] header(int width, int height) {
        return ByteBuffer.allocate(HEADER_SIZE).putInt(HEADER_MAGIC).putInt(width).putInt(height).array();
    }

    /** One frame: magic, size, capture time in ms, filler */
    public static byte[] frame(long timeMillis) {
        return ByteBuffer.allocate(FRAME_SIZE).putInt(FRAME_MAGIC).putInt(FRAME_SIZE).putLong(timeMillis).array();
    }

    public static boolean isHeader(byte[] data, int offset, int size) {
        return size - offset >= HEADER_SIZE && ByteBuffer.wrap(data, offset, 4).getInt() == HEADER_MAGIC;
    }

    public static boolean isFrame(byte[] data, int offset, int size) {
        return size - offset >= 16 && ByteBuffer.wrap(data, offset, 4).getInt() == FRAME_MAGIC;
    }

    public static int width(byte[] header, int offset) {
        return ByteBuffer.wrap(header, offset + 4, 4).getInt();
    }

    public static int height(byte[] header, int offset) {
        return ByteBuffer.wrap(header, offset + 8, 4).getInt();
    }

    public static int frameSize(byte[] frame, int offset) {
        return ByteBuffer.wrap(frame, offset + 4, 4).getInt();
    }

    public static long frameTime(byte[] frame, int offset) {
        return ByteBuffer.wrap(frame, offset + 8, 8).getLong();
    }

    /** Reads the frame times of a recorded file; size gets the picture size of its header (if any) */
    public static void readFile(String path, List<Long> times, int[] size) throws IOException {
        DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(path)));
        try {
            int word = 0;
            int b;
            while ((b = in.read()) != -1) {
                word = (word << 8) | b;
                if (word == HEADER_MAGIC) {
                    size[0] = in.readInt();
                    size[1] = in.readInt();
                    in.skipBytes(HEADER_SIZE - 12);
                    word = 0;
                } else if (word == FRAME_MAGIC) {
                    int frameSize = in.readInt();
                    times.add(in.readLong());
                    in.skipBytes(frameSize - 16);
                    word = 0;
                }
            }
        } catch (EOFException e) {
            // a record cut short: keep the frames read
        } finally {
            in.close();
        }
    }
}
