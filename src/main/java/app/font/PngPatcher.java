/*
 * Recolours a PNG held in a byte array by overwriting entries of its PLTE chunk in place and then
 * rewriting that chunk's CRC, so the patched bytes still pass PNG checks when decoded.
 * applyPalette walks the chunks after the 8-byte signature. crc32 computes the standard PNG CRC-32
 * and builds its lookup table once, on the first call.
 */
package app.font;

public final class PngPatcher {

    private static int[] crcTable;

    /**
     * Each palette row is {index, red, green, blue}, and index selects a 3-byte entry; for
     * example, index 2 writes the bytes 6 to 8 past the start of the chunk data. Returns false if
     * no PLTE chunk is found.
     */
    public static boolean applyPalette(byte[] data, short[][] palette) {
        for (int offset = 8; offset < data.length;) {
            // Big-endian chunk length, counting only the data bytes.
            int length = ((data[offset] & 255) << 24) + ((data[offset + 1] & 255) << 16) + ((data[offset + 2] & 255) << 8) + (data[offset + 3] & 255);

            if (data[offset + 4] == 'P' && data[offset + 5] == 'L' && data[offset + 6] == 'T' && data[offset + 7] == 'E') {
                int paletteDataOffset = offset + 8;
                int index = 0;
                while (index < palette.length) {
                    int i = paletteDataOffset + 3 * palette[index][0];
                    data[i] = (byte) (palette[index][1] & 255);
                    data[i + 1] = (byte) (palette[index][2] & 255);
                    data[i + 2] = (byte) (palette[index][3] & 255);
                    index++;
                }
                // the chunk CRC covers type and data
                long crc = crc32(data, offset + 4, length + 4);
                int crcOffset = offset + 8 + length;
                data[crcOffset] = (byte) ((crc & 0xFF000000L) >> 24);
                data[crcOffset + 1] = (byte) ((crc & 0xFF0000L) >> 16);
                data[crcOffset + 2] = (byte) ((crc & 0xFF00L) >> 8);
                data[crcOffset + 3] = (byte) (crc & 0xFFL);
                return true;
            }

            // Moves past the 4-byte length, the 4-byte type, the data and the 4-byte CRC to reach
            // the next chunk.
            offset += 8 + length + 4;
        }

        return false;
    }

    /**
     * Reflected CRC-32 with polynomial 0xEDB88320, as PNG specifies, starting from all ones and
     * complementing at the end; the result is returned as an unsigned value in a long.
     */
    private static long crc32(byte[] data, int offset, int length) {
        if (crcTable == null) {
            crcTable = new int[256];
            for (int i = 0; i < 256; i++) {
                int crc = i;
                int bit = 8;
                while (--bit >= 0) {
                    if ((crc & 1) != 0) {
                        crc = 0xEDB88320 ^ (crc >>> 1);
                    } else {
                        crc >>>= 1;
                    }
                }
                crcTable[i] = crc;
            }
        }

        int crc = -1;
        while (true) {
            int previous = crc;
            if (--length < 0) {
                return (~previous) & 0xFFFFFFFFL;
            }
            crc = crcTable[(previous ^ data[offset]) & 255] ^ (previous >>> 8);
            offset++;
        }
    }
}
