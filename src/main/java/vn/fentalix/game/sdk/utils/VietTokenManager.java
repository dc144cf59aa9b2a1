/*
 * Keeps a set of id tokens as one whitespace-separated text file on external storage, creating the
 * folder and file on demand. Every public operation first calls checkFileExist, then reads the
 * whole file through readFile and splits it on runs of whitespace. Saving appends a token only
 * when it is absent, and deleting rewrites the file without it. Exceptions are printed and
 * swallowed, so callers see an empty array or an unchanged file instead of an error.
 */
package vn.fentalix.game.sdk.utils;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.regex.Pattern;

public class VietTokenManager {
    private static final String PATH = Environment.getExternalStorageDirectory()
            + "/MySoha/";
    private static final String FILE = "token.soha";

    /**
     * mkdirs runs before createNewFile because createNewFile fails with an IOException when the
     * parent folder does not exist.
     */
    public static void checkFileExist() throws IOException {
        File folder = new File(PATH);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        File file = new File(PATH, FILE);
        if (!file.exists()) {
            file.createNewFile();
        }
    }

    public static void saveVietIdToken(String viet_id) {
        try {
            checkFileExist();
            File file = new File(PATH, FILE);
            // The file is read again for the duplicate check, so a token is stored at most once.
            // The leading space separates it from the previous token: "a b" plus " c" gives "a b
            // c".
            if (!Arrays.asList(getVietIdToken()).contains(viet_id)) {
                FileWriter fileWriter = new FileWriter(file, true);
                BufferedWriter bufferWriter = new BufferedWriter(fileWriter);
                bufferWriter.write(" " + viet_id);
                bufferWriter.close();
                Log.e("", "inserted token");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void deleteVietIdToken(String viet_id) {
        try {
            checkFileExist();
            File file = new File(PATH, FILE);
            String content = readFile(file).trim();
            if (Arrays.asList(content.split("\\s+")).contains(viet_id)) {
                // Padding both ends lets a token at the start or end match too, and the lookahead
                // leaves the following space in place so the next occurrence can still match.
                // Example with id "a": "a b a" becomes " a b a ", then " b ", then "b". The match
                // needs whitespace before the id, so "ab" is not hit by "b". Pattern.quote makes
                // regex characters in the id literal.
                content = (" " + content + " ").replaceAll("\\s" + Pattern.quote(viet_id) + "(?=\\s)", "");
                content = content.trim();
                // Without the append flag the writer truncates the file, so the filtered content
                // replaces the old list.
                FileWriter fileWriter = new FileWriter(file);
                BufferedWriter bufferWriter = new BufferedWriter(fileWriter);
                bufferWriter.write(content);
                bufferWriter.close();
                Log.e("", "deleted token");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String[] getVietIdToken() {
        try {
            checkFileExist();
            File file = new File(PATH, FILE);
            String data = readFile(file).trim();
            // An empty file returns an empty array, because "".split would give one empty token.
            if(data.equals("")){
                return new String[0];
            }
            return data.split("\\s+");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new String[0];
    }

    @SuppressWarnings("resource")
    public static String readFile(File file) {
        StringBuilder text = new StringBuilder();
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(file));
            String line;

            while ((line = br.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

        return text.toString();
    }
}
