package alroto.com.outlibrary.util;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;

/**
 * Trace of the out ad's steps, one line each, in a file on external storage.
 */
public class FileWriteUtil {
    private static final String TRACE_FILE = "outlibrary/trace.txt";

    /**
     * Appends the line; without storage or permission it is only logged.
     */
    public static synchronized void write(String line) {
        try {
            File file = new File(Environment.getExternalStorageDirectory(), TRACE_FILE);
            // The result of mkdirs is not checked; a failure shows up as the FileWriter exception
            // below.
            file.getParentFile().mkdirs();
            // true appends, so the file keeps growing across runs.
            FileWriter writer = new FileWriter(file, true);
            writer.write(line + "\n");
            writer.close();
        } catch (Exception e) {
            Logger.d("trace not written:" + e);
        }
    }
}
