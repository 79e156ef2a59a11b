/*
 * Describes one partition file in the app's private storage: an ID, a data group name, a date
 * string and a record count. The file name is built from a prefix, the group and the ID. readFile
 * and writeFile move the whole content as one string and create the file when it is missing, and
 * replaceInFile chains them to rewrite the content. The record count lives only in memory here;
 * McmFilesList stores it in its own index.
 */
package model.mcmFile;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class McmFile {

    public static final String filePrefix = "MCM";
    public static final String fileExtension = ".JSON";
    public static final String nameSeparator = "_";

    private long ID;
    private int recordCount;
    private String date;
    private String dataGroupName;
    private String fileName;

    public McmFile(long ID, String dataGroupName, String date) throws IOException {
        this.ID = ID;
        this.dataGroupName = dataGroupName;
        this.date = date;
        // Example: ID 7 in group REG_BOXES gives MCM_REG_BOXES_7.JSON. The name is fixed here, so
        // later setID or setDataGroupName calls do not rename the file; only setFileName does.
        this.fileName = filePrefix+nameSeparator+this.dataGroupName+nameSeparator+String.valueOf(ID)+fileExtension;
    }

    /**
     * Used when rebuilding entries from the saved index, where the record count is already known.
     */
    public McmFile(long ID, String dataGroupName, String date, int recordCount) throws IOException {
        this.ID = ID;
        this.dataGroupName = dataGroupName;
        this.date = date;
        this.recordCount = recordCount;
        this.fileName = filePrefix+nameSeparator+this.dataGroupName+nameSeparator+String.valueOf(ID)+fileExtension;
        Log.d("MCM","Creating new partition file with ID = "+String.valueOf(this.getID())+", fileName = "+this.getFileName());
    }

    private void createFile(Context c) throws IOException {
        Log.d("MCM","Storing new partition file with ID = "+String.valueOf(this.getID())+", fileName = "+this.getFileName());
        // Uses the Context's internal files directory, the same place openFileInput and
        // openFileOutput read and write.
        File newfile  = new File(c.getFilesDir(), this.fileName);
        newfile.createNewFile();
    }

    public String readFile(Context c) throws IOException {
        try {
            FileInputStream fin = c.openFileInput(fileName);
            InputStreamReader inputStreamReader =
                    new InputStreamReader(fin);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            StringBuilder sb = new StringBuilder();
            String line;
            // readLine drops line terminators, so multi-line content comes back joined with no
            // newlines.
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
            }
            bufferedReader.close();

            return sb.toString();
        } catch(FileNotFoundException e) {
            createFile(c);
            return "";
        }
    }

    public void writeFile(Context c, String dataToWrite) throws IOException {
        try {
            // Opening in MODE_PRIVATE without append truncates the file, so each call replaces the
            // whole content.
            FileOutputStream fOut = c.openFileOutput(fileName,
                    Context.MODE_PRIVATE);
            fOut.write(dataToWrite.getBytes());
            fOut.close();
        } catch(FileNotFoundException e) {
            // The file is created and the write is retried by calling this method again.
            createFile(c);
            writeFile(c, dataToWrite);
        }
    }

    public void incRecCount() {
        this.recordCount++;
    }

    public long getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public int getRecordCount() {
        return recordCount;
    }

    public void setRecordCount(int recordCount) {
        this.recordCount = recordCount;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDataGroupName() {
        return dataGroupName;
    }

    public void setDataGroupName(String dataGroupName) {
        this.dataGroupName = dataGroupName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void replaceInFile(String search, String replace, Context c) throws IOException {
        String f = readFile(c);
        // String.replaceAll treats search as a regular expression and replace as a pattern that
        // may refer to groups; for example, search "a.c" also matches "abc".
        f = f.replaceAll(search, replace);
        writeFile(c, f);
    }
}
