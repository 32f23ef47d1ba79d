import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Packs every file of a folder into resource.1, resource.2, ... as ResourceStore reads them: per
 * file an index of writeUTF(name), writeChar(offset from the file start), writeChar(length),
 * closed by writeUTF("*EOF*"), then the data. A file is started anew before any offset would pass
 * 64 KiB. Usage: java ResourcePacker.java SOURCE_FOLDER TARGET_FOLDER
 */
public class ResourcePacker {

    public static void main(String[] args) throws IOException {
        File[] files = new File(args[0]).listFiles(File::isFile);
        // listFiles gives no fixed order, so sorting by name keeps the packing and the resource
        // numbers the same from run to run.
        Arrays.sort(files);
        new File(args[1]).mkdirs();
        List<File> batch = new ArrayList<>();
        int number = 1;
        for (File file : files) {
            batch.add(file);
            // The size counts the file just added, so it is measured against the 16-bit limit that
            // writeChar offsets and lengths must fit into.
            if (size(batch) > 0xFFFF) {
                // The file that went over is taken out, the rest is written, and the file then
                // starts the next batch.
                batch.remove(batch.size() - 1);
                write(batch, new File(args[1], "resource." + number++));
                batch.clear();
                batch.add(file);
            }
        }
        // The last batch is always written, so an empty folder still yields resource.1 holding
        // only the closing "*EOF*" entry.
        write(batch, new File(args[1], "resource." + number));
        System.out.println("Packed " + files.length + " files into " + number + " resource files");
    }

    private static int indexSize(List<File> batch) throws IOException {
        // writeUTF("*EOF*") writes a two-byte length and then five ASCII bytes, so 7 bytes.
        int size = 2 + "*EOF*".length();
        for (File file : batch) {
            // Each entry is a two-byte UTF length, the name bytes and two chars. For example,
            // "a.png" takes 2 + 5 + 4 = 11 bytes.
            size += 2 + file.getName().getBytes("UTF-8").length + 4;
        }
        return size;
    }

    private static int size(List<File> batch) throws IOException {
        int size = indexSize(batch);
        for (File file : batch) {
            size += (int) file.length();
        }
        return size;
    }

    private static void write(List<File> batch, File target) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The data starts right after the index, so the first offset equals the index size.
        int offset = indexSize(batch);
        for (File file : batch) {
            out.writeUTF(file.getName());
            // writeChar keeps only the low 16 bits, which is why main keeps every batch at 0xFFFF
            // bytes or less.
            out.writeChar(offset);
            out.writeChar((int) file.length());
            offset += (int) file.length();
        }
        out.writeUTF("*EOF*");
        for (File file : batch) {
            out.write(Files.readAllBytes(file.toPath()));
        }
        try (FileOutputStream stream = new FileOutputStream(target)) {
            stream.write(bytes.toByteArray());
        }
    }
}
