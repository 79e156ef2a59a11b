/*
 * Keeps the index of partition files for the REG_BOXES group and saves it as JSON in
 * MCM_FILES_LIST.JSON. A new record goes to the newest file while that file has the same date and
 * fewer than 500 records. Otherwise a new file with the next ID is created, and every addition
 * rewrites the index. loadListFromFile rebuilds the list and the ID counter from the saved index.
 * The delete, replace and count methods walk the in-memory list and match on the date string.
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
import java.util.ArrayList;

import model.DataRow;
import model.JsonStruct;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class McmFilesList {

    public static final String FILES_LIST_NAME = "MCM_FILES_LIST.JSON";
    public static final String GROUP_BOXES_NAME = "REG_BOXES";
    public static final int RECORDS_PER_FILE = 500;

    private ArrayList<McmFile> regBoxesFiles = new ArrayList<>();
    private McmFile currentFile;
    /**
     * Next partition ID to hand out. It is saved with the index, so IDs keep rising across
     * restarts and are not reused after deletions.
     */
    private long nextID = 0;

    /**
     * Throws FileNotFoundException if the index file does not exist yet; init creates it empty.
     */
    public void loadListFromFile(Context c) throws IOException, JSONException {
        FileInputStream fin = c.openFileInput(FILES_LIST_NAME);
        InputStreamReader inputStreamReader =
                new InputStreamReader(fin);
        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
        StringBuilder sb = new StringBuilder();
        String line;
        while ((line = bufferedReader.readLine()) != null) {
            sb.append(line);
        }
        bufferedReader.close();

        Log.d("MCM","Reading fileList: "+sb.toString());

        // An empty or one-character file, such as one just created by init, is skipped, which
        // leaves the list and nextID unchanged.
        if(sb.length() > 1) {
                parseJSON(sb.toString());
        }
    }

    private void parseJSON(String json) throws JSONException, IOException {
        Log.d("MCM","Parsing file list from JSON");
        JSONObject obj = new JSONObject(json);
        if(obj.has("nextID")) {
            // Without a nextID key the current counter is kept.
            nextID = obj.getInt("nextID");
        }

        if(obj.has("files")) {
            Log.d("MCM","   - has files tag");
            JSONArray jsonGroups = obj.getJSONArray("files");
            // The list is cleared only when a files array is present, then rebuilt from groups
            // named REG_BOXES; any other group is ignored.
            regBoxesFiles.clear();
            for(int i=0;i<jsonGroups.length();i++) {
                 if(jsonGroups.getJSONObject(i).has("group") && jsonGroups.getJSONObject(i).getString("group").equals(GROUP_BOXES_NAME)) {
                     if(jsonGroups.getJSONObject(i).has("groupFiles")) {
                         JSONArray jsonFilesInGroup = jsonGroups.getJSONObject(i).getJSONArray("groupFiles");
                         for (int j=0;j<jsonFilesInGroup.length();j++) {
                             Log.d("MCM","  - adding file to list");
                             long id = 0;
                             String recDate = "";
                             int recCount = 0;

                             // Missing fields fall back to ID 0, zero records and an empty date.
                             if(jsonFilesInGroup.getJSONObject(j).has("fileID"))
                                 id = jsonFilesInGroup.getJSONObject(j).getLong("fileID");
                             if(jsonFilesInGroup.getJSONObject(j).has("records"))
                                 recCount = jsonFilesInGroup.getJSONObject(j).getInt("records");
                             if(jsonFilesInGroup.getJSONObject(j).has("dt"))
                                 recDate = jsonFilesInGroup.getJSONObject(j).getString("dt");

                             regBoxesFiles.add(new McmFile(id, GROUP_BOXES_NAME, recDate, recCount));
                         }
                     }
                 }
            }

        }
    }

    public void init(Context c) throws IOException {
        Log.d("MCM","initializing file list");
        File newfile  = new File(c.getFilesDir(), FILES_LIST_NAME);
        newfile.createNewFile();
    }

    public void saveListToFile(Context c) throws IOException {
        try {
            FileOutputStream fOut = c.openFileOutput(FILES_LIST_NAME,
                    Context.MODE_PRIVATE);
            fOut.write(this.getAsJson().getBytes());
            fOut.close();
        } catch(FileNotFoundException e) {
            File newfile  = new File(c.getFilesDir(), FILES_LIST_NAME);
            newfile.createNewFile();

            saveListToFile(c);
        }
    }

    /**
     * Builds by hand the shape that parseJSON reads: nextID plus a files array holding the single
     * REG_BOXES group, with one object per partition.
     */
    private String getAsJson() {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append(JsonStruct.getAsJsonPar("nextID"));
        sb.append(JsonStruct.getAsJsonVal(String.valueOf(nextID)));
        sb.append(",");
        sb.append(JsonStruct.getAsJsonPar("files"));
        sb.append("[");
            sb.append("{");
            sb.append(JsonStruct.getAsJsonPar("group"));
            sb.append(JsonStruct.getAsJsonVal(GROUP_BOXES_NAME));
            sb.append(",");
            sb.append(JsonStruct.getAsJsonPar("groupFiles"));
            sb.append("[");
            // With no entries nothing is trimmed, so the opening bracket stays and groupFiles is
            // written as an empty array.
            boolean wasAtLeastOne = false;
                for(McmFile mf :regBoxesFiles) {
                    sb.append("{");
                    sb.append(JsonStruct.getAsJsonPar("fileID"));
                    sb.append(JsonStruct.getAsJsonVal(String.valueOf(mf.getID())));
                    sb.append(",");
                    sb.append(JsonStruct.getAsJsonPar("records"));
                    sb.append(JsonStruct.getAsJsonVal(String.valueOf(mf.getRecordCount())));
                    sb.append(",");
                    sb.append(JsonStruct.getAsJsonPar("dt"));
                    sb.append(JsonStruct.getAsJsonVal(mf.getDate()));
                    sb.append("}");
                    sb.append(",");
                    wasAtLeastOne = true;
                }
                // drop the trailing comma
                if(wasAtLeastOne)
                    sb.setLength(sb.length() - 1);

            sb.append("]");
            sb.append("}");
        sb.append("]");
        sb.append("}");

        return sb.toString();
    }


    private McmFile getFileForRecord(String recordDate, Context c) throws IOException {
        if(regBoxesFiles.size() > 0) {
            // Only the last file in the list is checked. Example: if it has date D1 and 500
            // records, a new D1 record opens a new file, because 500 is not below
            // RECORDS_PER_FILE; an older date also always opens a new file.
            currentFile= regBoxesFiles.get(regBoxesFiles.size()-1);
            Log.d("MCM","Current partition file ID = "+String.valueOf(currentFile.getID()));
            if(currentFile.getDate().equals(recordDate) && currentFile.getRecordCount() < RECORDS_PER_FILE) {
                return currentFile;
            } else {
                return createNewFile(recordDate, c);
            }
        } else {
            Log.d("MCM","No files in fielList");
            return createNewFile(recordDate, c);
        }
    }

    private McmFile createNewFile(String date, Context c) throws IOException {
        McmFile newFile = new McmFile(getNextID(), GROUP_BOXES_NAME, date);
        // Writing empty content creates the file on disk at once; the index is saved later by
        // addRecordToFile.
        newFile.writeFile(c, "");
        regBoxesFiles.add(newFile);
        currentFile = newFile;
        return newFile;
    }

    private long getNextID() {
        long result = nextID;
        nextID++;
        return result;
    }

    /**
     * Only the count and the index change here; the record's content is written separately, for
     * example through saveFileByID, using the returned ID. The count rises before the save, so the
     * saved index includes this record.
     */
    public long addRecordToFile(String recordDate, Context c) throws IOException {
        McmFile mf = getFileForRecord(recordDate, c);
        Log.d("MCM","Adding record for date: "+recordDate);
        mf.incRecCount();
        saveListToFile(c);
        return mf.getID();
    }

    public void saveFileByID(long ID, String dataToWrite, Context c) throws IOException {
        for(McmFile mf:regBoxesFiles) {
            // Every entry with this ID is written; an unknown ID writes nothing.
            if(mf.getID() == ID) {
                mf.writeFile(c, dataToWrite);
            }
        }
    }

    public void deleteFilesByDate(String dateToDelete, Context c) throws IOException {
        ArrayList<McmFile> filesToDelete = new ArrayList<>();
        for(McmFile mf:regBoxesFiles) {
            if (mf.getDate().equals(dateToDelete)) {
                File f = new File(c.getFilesDir(), mf.getFileName());
                // Disk files are deleted during iteration, but list removal waits for the second
                // loop, since removing inside a for-each would throw
                // ConcurrentModificationException.
                f.delete();
                filesToDelete.add(mf);
            }
        }
        for(McmFile mf:filesToDelete) {
            regBoxesFiles.remove(mf);
        }
        saveListToFile(c);
    }

    /**
     * Each partition with that date is read, edited and rewritten in full.
     */
    public void replaceInFileWithDate(String formattedDate, Context c, String search, String replace) throws IOException {
        for(McmFile mf:regBoxesFiles) {
            if(mf.getDate().equals(formattedDate)) {
                mf.replaceInFile(search, replace, c);
            }
        }
    }

    public void deleteAllFiles(Context c) throws IOException {
        for(McmFile mf:regBoxesFiles) {
            File f = new File(c.getFilesDir(), mf.getFileName());
            f.delete();
        }
        // nextID is kept, so files created after a wipe still get new IDs.
        regBoxesFiles.clear();
        saveListToFile(c);
    }


    public ArrayList<McmFile> getRegBoxesFiles() {
        return regBoxesFiles;
    }

    /**
     * Sums the record counts of all partitions carrying exactly this date string.
     */
    private int getNumRecordsByDate(String formattedDate) {
        int r = 0;
        for(McmFile mf:regBoxesFiles) {
            if(mf.getDate().equals(formattedDate)) {
                r += mf.getRecordCount();
            }
        }
        return r;
    }

    /**
     * Merges partitions by date in first-seen order. Example: files (D1,500), (D1,20), (D2,3) give
     * a D1 row created with 500 and then given addRecords(20), plus a D2 row created with 3.
     */
    public ArrayList<DataRow> getNumRecords() {
        ArrayList<DataRow> r = new ArrayList<>();
        for(McmFile mf:regBoxesFiles) {
            boolean foundMatch = false;
            for(DataRow dr:r) {
                if(dr.getDate().equals(mf.getDate())) {
                    dr.addRecords(mf.getRecordCount());
                    foundMatch = true;
                }
            }

            if(!foundMatch) {
                r.add(new DataRow(mf.getDate(), mf.getRecordCount()));
            }
        }
        return r;
    }

}
