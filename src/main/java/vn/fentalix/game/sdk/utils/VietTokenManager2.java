/*
 * Stores a user's access token and email as Base64 text in two files inside a per-user folder
 * under external storage. The folder path is folderSystem + folderMain + uid, and both file names
 * come from public static fields that start empty. Their values are whatever has been assigned
 * before a save. vSaveUser writes the token and then the email through vSaveUserInfo, which writes
 * only when Utils.isSDCardOK accepts folderMain + userId.
 */
package vn.fentalix.game.sdk.utils;

import android.os.Environment;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

public class VietTokenManager2 {
    public static String folderSystem = Environment.getExternalStorageDirectory().toString();
    public static String folderMain = "";
    public static String fileNameToken = "";
    public static String fileNameEmail = "";

    /**
     * Plain concatenation with no separator added, so folderMain carries any slashes: "/sdcard" +
     * "/app/" + "42" gives "/sdcard/app/42".
     */
    public static String getFolderNameUserId(String uid) {
        return folderSystem + "" + folderMain + "" + uid;
    }

    public static void vSaveUser(String userId, String accessToken, String email) {
        vSaveUserInfo(userId, true, accessToken);
        vSaveUserInfo(userId, false, email);
    }

    private static void vSaveUserInfo(String userId, boolean isToken, String value) {
        try {

            // isSDCardOK receives the path relative to folderSystem, while the file below uses the
            // full path.
            if (Utils.isSDCardOK(folderMain + "" + userId)) {
                String fileName = fileNameToken;
                if (!isToken) {
                    fileName = fileNameEmail;
                }
                File file = new File(getFolderNameUserId(userId), fileName);
                // The file is deleted and recreated, so the write replaces the old value even
                // though the writer opens in append mode.
                if (file.exists()) {
                    file.delete();
                }
                file.createNewFile();
                FileWriter writer = new FileWriter(file, true);
                BufferedWriter writerBuffer = new BufferedWriter(writer);
                // Base64.DEFAULT ends the output with a line break, and trim removes it. getBytes
                // uses the platform default charset.
                writerBuffer.write(Base64.encodeToString(value.toString().getBytes(), Base64.DEFAULT).trim());
                writerBuffer.close();
                Logger.e("saved " + fileName);


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns "" on any read error and appends '\n' after every line.
     */
    private static String readFile(File file) {
        StringBuilder text = new StringBuilder();
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(file));
            String line;
            while ((line = br.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }
            br.close();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

        return text.toString();
    }


}
