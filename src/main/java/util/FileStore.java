/*
 * Whole-file byte storage by path: read gives null for a missing file, write creates parent
 * folders and turns an IOException into a logged false, and delete reports whether a file was
 * removed.
 */
package util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public abstract class FileStore {

    // Null when the file is absent.
    public static byte[] read(String path) throws IOException {
        File file = new File(path);
        // A directory at the path also reads as null, while I/O errors during reading still throw
        // to the caller.
        return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
    }

    // Makes the parent folders.
    public static boolean write(String path, byte[] data) {
        File file = new File(path);
        try {
            // The mkdirs result is ignored because existing folders also return false.
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), data);
            return true;
        } catch (IOException e) {
            Logger.logException(e);
            return false;
        }
    }

    public static boolean delete(String path) {
        return new File(path).delete();
    }
}
