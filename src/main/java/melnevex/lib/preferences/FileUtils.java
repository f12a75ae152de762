/*
 * Replaces a file's contents with a byte array. writeBytes only forwards to write, and IO errors
 * are printed and swallowed, so callers never learn of a failure.
 */
package melnevex.lib.preferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes whole files. Failures are printed, not thrown.
 */
public class FileUtils {

    public static void write(File file, byte[] data) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // out is still null when opening the file failed, so there is nothing to close.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void writeBytes(File file, byte[] data) {
        write(file, data);
    }
}
