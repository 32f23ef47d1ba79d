/*
 * Serves named byte blobs packed into the class-path files /resource.1, /resource.2 and onward. On
 * first use, loadIndex reads from each file an index of UTF name, char offset and char length
 * records, ended by "*EOF*". It stops at the first missing file number. Each lookup searches the
 * index by name, then reopens the owning file and reads that entry's bytes.
 */
package app.font;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class ResourceStore {

    /**
     * Created, with its index loaded, on the first getInstance call.
     */
    private static ResourceStore instance;

    /**
     * names, resourceIds, offsets and lengths are parallel by entry number. The index holds at
     * most 200 entries, and the char type makes offset and length unsigned 16-bit values up to
     * 65535.
     */
    public String[] names;
    private int entryCount;

    private short[] resourceIds;
    private char[] offsets;
    private char[] lengths;

    private byte[][] cache;

    public static ResourceStore getInstance() {
        if (instance == null) {
            instance = new ResourceStore();
            instance.loadIndex();
        }
        return instance;
    }

    private void loadIndex() {
        entryCount = 0;
        names = new String[200];
        resourceIds = new short[200];
        offsets = new char[200];
        lengths = new char[200];
        cache = new byte[200][];

        // File numbers start at 1, and the first gap ends loading; if /resource.1 and /resource.2
        // exist but /resource.3 does not, two files are read.
        short resourceId = 1;
        InputStream in = this.getClass().getResourceAsStream("/resource." + resourceId);
        while (in != null) {
            DataInputStream din = new DataInputStream(in);
            while (readRecord(resourceId, din)) {
                // 读取每一条索引记录
            }
            try {
                din.close();
            } catch (IOException e) {
            }
            resourceId++;
            in = this.getClass().getResourceAsStream("/resource." + resourceId);
        }

        // The "*EOF*" name of each file stays in the slot at entryCount and is overwritten by the
        // next file's first record. The last one remains, so this count is usually entryCount plus
        // 1. Only the three number arrays are trimmed to it.
        int count = 0;
        while (count < names.length && names[count] != null) {
            count++;
        }

        short[] resourceIdArr = new short[count];
        char[] offsetArr = new char[count];
        char[] lengthArr = new char[count];

        for (int i = 0; i < resourceIdArr.length; i++) {
            resourceIdArr[i] = resourceIds[i];
            offsetArr[i] = offsets[i];
            lengthArr[i] = lengths[i];
        }

        resourceIds = resourceIdArr;
        offsets = offsetArr;
        lengths = lengthArr;
    }

    /**
     * Returns false at the terminator or on a read error, without advancing entryCount, so the
     * slot is reused.
     */
    private boolean readRecord(short resourceId, DataInputStream din) {
        try {
            resourceIds[entryCount] = resourceId;
            names[entryCount] = din.readUTF();
            if (names[entryCount].equals("*EOF*")) {
                return false;
            }
            offsets[entryCount] = din.readChar();
            lengths[entryCount] = din.readChar();
            entryCount++;
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private byte[] loadByName(String name) {
        int index = indexOf(name);
        if (index == -1) {
            return null;
        }
        return readEntry(index);
    }

    /**
     * Linear search over real entries only, so the leftover "*EOF*" slot is never matched. With
     * duplicate names, the earliest file and record wins.
     */
    private int indexOf(String name) {
        for (int i = 0; i < entryCount; i++) {
            if (names[i] == null) {
                return -1;
            }
            if (name.equals(names[i])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Reopens the owning resource file on every call and reads exactly lengths[index] bytes
     * starting at its offset.
     */
    private byte[] readEntry(int index) {
        if (cache[index] != null) {
            return cache[index];
        }

        DataInputStream in = new DataInputStream(this.getClass().getResourceAsStream("/resource." + resourceIds[index]));
        byte[] data = new byte[lengths[index]];
        try {
            // skip may pass over fewer bytes than asked; skipBytes repeats it up to the offset.
            in.skipBytes(offsets[index]);
            int read = in.read(data);
            // A single read may return fewer bytes than requested, so reading continues until the
            // buffer is full.
            while (read < lengths[index]) {
                read += in.read(data, read, lengths[index] - read);
            }
            return data;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                in.close();
            } catch (IOException e) {
            }
        }
    }

    public final Image loadImage(String name) {
        byte[] data = loadByName(name);
        return Image.createImage(data, 0, data.length);
    }

    public final byte[] loadBytes(String name) {
        return loadByName(name);
    }

}
