/*
 * Reads, writes, checks and deletes files in the app's private files directory, resolved through
 * App.instance. Errors are not thrown to callers.
 */
package api;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import ru.galvofen.corporate.trainer.core.App;

public class FileUtils {

    public static boolean deleteFile(String file_name) {
        String absolute_path = App.instance.getFilesDir().getAbsolutePath();
        File file = new File(absolute_path, file_name);
        // Returns false when the file is missing or cannot be deleted.
        return file.delete();
    }

    public static boolean fileExists(String file_name) {
        File f = new File(App.instance.getFilesDir() + "/" + file_name);
        return f.exists();
    }

    /**
     * Returns an empty string when the file is missing or reading fails, because
     * FileNotFoundException is an IOException and is caught.
     */
    public static String readFile(String file_name) {
        String ret = "";

        try (InputStream inputStream = App.instance.openFileInput(file_name)) {

            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                StringBuilder stringBuilder = new StringBuilder();
                String receiveString;

                while ((receiveString = bufferedReader.readLine()) != null) {
                    // readLine drops line separators, so "a\nb" comes back as "ab".
                    stringBuilder.append(receiveString);
                }

                ret = stringBuilder.toString();
            }
        } catch (IOException e) {

        }

        return ret;
    }

    public static void writeFile(String file_name, String data) {

        // MODE_PRIVATE replaces any existing content; a write failure is silently dropped and
        // leaves no signal for the caller.
        try (OutputStreamWriter outputStreamWriter = new OutputStreamWriter(App.instance.openFileOutput(file_name, Context.MODE_PRIVATE))) {
            outputStreamWriter.write(data);
        } catch (IOException e) {
        }

    }
}
