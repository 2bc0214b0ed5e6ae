package com.dalralix.zombiesrun2.utils.system;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.dalralix.zombiesrun2.Constants.SUBFOLDER_TYPE;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.EnumMap;

/**
 * Where the app keeps its files. Each SUBFOLDER_TYPE is mapped to a storage (the app's internal
 * files dir, or its external files dir) and a folder below it, e.g. WEB -> INTERNAL "/web/".
 * Storage paths have no trailing separator; subfolder paths end with one, so a file name can be
 * appended directly. When external storage is unavailable, EXTERNAL paths are null and a
 * subfolder mapped to it falls back to internal storage.
 */
public enum StorageManager {
    INSTANCE;

    public enum STORAGE_TYPE { INTERNAL, EXTERNAL }

    // storage layout version that put WEB on internal storage and asset packs on external storage
    public static final float UPGRADE_1_VER = 1.0f;

    private static final String TAG = "StorageManager";
    private static final String PREFS_NAME = "StorageManager";
    private static final String PREF_VERSION = "storage_manager_version";

    private Context mContext;
    private final EnumMap<SUBFOLDER_TYPE, STORAGE_TYPE> mStorageTypes = new EnumMap<>(SUBFOLDER_TYPE.class);
    private final EnumMap<SUBFOLDER_TYPE, String> mSubfolders = new EnumMap<>(SUBFOLDER_TYPE.class);

    public void setApplication(Context context) {
        mContext = context.getApplicationContext();
    }

    public void addStorageMapping(SUBFOLDER_TYPE subfolderType, STORAGE_TYPE storageType, String relativeDir) {
        mStorageTypes.put(subfolderType, storageType);
        mSubfolders.put(subfolderType, relativeDir);
    }

    /**
     * Creates the preferred folder of every mapping added so far.
     */
    public void intialise(Context context) {
        setApplication(context);
        for (SUBFOLDER_TYPE subfolderType : mSubfolders.keySet()) {
            String path = getPreferredSubfolderPath(subfolderType);
            if (path != null && !new File(path).mkdirs() && !new File(path).isDirectory()) {
                Log.e(TAG, "Could not create " + path);
            }
        }
    }

    public float getSavedVersionNumber() {
        return getPreferences().getFloat(PREF_VERSION, 0f);
    }

    public void saveVersionNumber() {
        getPreferences().edit().putFloat(PREF_VERSION, UPGRADE_1_VER).commit();
    }

    private SharedPreferences getPreferences() {
        return mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The app's external files dir is null while the external storage can't be used.
     */
    public boolean isExternalStorageAvailable() {
        return mContext.getExternalFilesDir(null) != null;
    }

    public String getStorageAbsolutePath(STORAGE_TYPE storageType) {
        if (storageType == STORAGE_TYPE.INTERNAL) {
            return mContext.getFilesDir().getAbsolutePath();
        }
        return isExternalStorageAvailable() ? mContext.getExternalFilesDir(null).getAbsolutePath() : null;
    }

    /**
     * Null when the storage is unavailable or the subfolder has no mapping.
     */
    public String getSubfolderPath(STORAGE_TYPE storageType, SUBFOLDER_TYPE subfolderType) {
        String root = getStorageAbsolutePath(storageType);
        String relativeDir = mSubfolders.get(subfolderType);
        return (root == null || relativeDir == null) ? null : root + relativeDir;
    }

    public STORAGE_TYPE getPreferredStorageType(SUBFOLDER_TYPE subfolderType) {
        STORAGE_TYPE storageType = mStorageTypes.get(subfolderType);
        if (storageType == STORAGE_TYPE.EXTERNAL && !isExternalStorageAvailable()) {
            storageType = STORAGE_TYPE.INTERNAL;
        }
        return storageType;
    }

    public String getPreferredSubfolderPath(SUBFOLDER_TYPE subfolderType) {
        return getSubfolderPath(getPreferredStorageType(subfolderType), subfolderType);
    }

    /**
     * The storage whose folder holds this absolute path, or null if neither does.
     */
    public STORAGE_TYPE getStorageTypeFromPath(String absolutePath) {
        for (STORAGE_TYPE storageType : STORAGE_TYPE.values()) {
            String root = getStorageAbsolutePath(storageType);
            if (root != null && absolutePath.startsWith(root + File.separator)) {
                return storageType;
            }
        }
        return null;
    }

    /**
     * The storage of the more recently modified file; on a tie, that of the second.
     */
    public STORAGE_TYPE getStorageOfNewestFile(File first, File second) {
        File newest = (first.lastModified() > second.lastModified()) ? first : second;
        return getStorageTypeFromPath(newest.getAbsolutePath());
    }

    /**
     * "/a/b/M-E01.zip" gives "M-E01.zip", or "M-E01" without the extension.
     */
    public String getFileName(String path, boolean withExtension) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return (withExtension || dot < 0) ? name : name.substring(0, dot);
    }

    /**
     * "M-E01.zip" gives "zip"; a name without a dot gives "".
     */
    public String getFileExtension(String fileName) {
        int dot = fileName.lastIndexOf('.');
        return (dot < 0) ? "" : fileName.substring(dot + 1);
    }

    /**
     * The absolute path of the file in the subfolder of the preferred storage or, with
     * searchAllStorage, of any available storage; null if it is in none of them.
     */
    public String getFilePath(String fileName, SUBFOLDER_TYPE subfolderType, boolean searchAllStorage) {
        STORAGE_TYPE preferred = getPreferredStorageType(subfolderType);
        if (checkFileExists(fileName, subfolderType, preferred)) {
            return getSubfolderPath(preferred, subfolderType) + fileName;
        }
        if (searchAllStorage) {
            for (STORAGE_TYPE storageType : STORAGE_TYPE.values()) {
                if (checkFileExists(fileName, subfolderType, storageType)) {
                    return getSubfolderPath(storageType, subfolderType) + fileName;
                }
            }
        }
        return null;
    }

    public boolean checkFileExists(String fileName, SUBFOLDER_TYPE subfolderType, STORAGE_TYPE storageType) {
        String folder = getSubfolderPath(storageType, subfolderType);
        return folder != null && new File(folder + fileName).exists();
    }

    public boolean checkFileExists(String absolutePath) {
        return absolutePath != null && new File(absolutePath).exists();
    }

    /**
     * Moves a file of the subfolder from the given storage to the subfolder's preferred storage.
     * An existing file there is replaced only with overwrite. Returns whether the file moved.
     */
    public boolean migrateFile(String fileName, SUBFOLDER_TYPE subfolderType, STORAGE_TYPE fromStorageType, boolean overwrite) {
        String fromFolder = getSubfolderPath(fromStorageType, subfolderType);
        String toFolder = getPreferredSubfolderPath(subfolderType);
        if (fromFolder == null || toFolder == null || fromFolder.equals(toFolder)
                || !checkFileExists(fromFolder + fileName)) {
            return false;
        }
        boolean copied = copy(fromFolder + fileName, toFolder + fileName, overwrite);
        if (copied) {
            new File(fromFolder + fileName).delete();
        }
        return copied;
    }

    /**
     * Copies a file, creating the destination folder. An existing destination is replaced only
     * with overwrite.
     */
    public boolean copy(String fromPath, String toPath, boolean overwrite) {
        File from = new File(fromPath);
        File to = new File(toPath);
        if (!from.isFile() || (to.exists() && !overwrite)) {
            return false;
        }
        to.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            return true;
        } catch (IOException e) {
            Log.e(TAG, "Could not copy " + fromPath + " to " + toPath, e);
            to.delete();
            return false;
        }
    }

    /**
     * Moves a file, replacing the destination; across file systems it copies and deletes.
     */
    public boolean move(String fromPath, String toPath) {
        File from = new File(fromPath);
        File to = new File(toPath);
        to.getParentFile().mkdirs();
        if (from.renameTo(to)) {
            return true;
        }
        return copy(fromPath, toPath, true) && from.delete();
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    public boolean deleteFile(String fileName, SUBFOLDER_TYPE subfolderType) {
        return deleteFile(fileName, getPreferredStorageType(subfolderType), subfolderType);
    }

    public boolean deleteFile(String fileName, STORAGE_TYPE storageType, SUBFOLDER_TYPE subfolderType) {
        String folder = getSubfolderPath(storageType, subfolderType);
        return folder != null && new File(folder + fileName).delete();
    }

    public boolean deleteDirectory(STORAGE_TYPE storageType, SUBFOLDER_TYPE subfolderType) {
        String folder = getSubfolderPath(storageType, subfolderType);
        return folder != null && delete(new File(folder));
    }

    /**
     * relativeDir is below the storage's root, e.g. "/tmp/".
     */
    public boolean deleteDirectory(STORAGE_TYPE storageType, String relativeDir) {
        String root = getStorageAbsolutePath(storageType);
        return root != null && delete(new File(root + relativeDir));
    }
}
