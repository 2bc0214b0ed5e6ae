/*
 * Checks StorageManager under Robolectric; it is the singleton that maps each subfolder type to
 * internal or external app storage. The setup adds the three mappings these tests use and then
 * initialises, and the subfolders exist only after that call. The tests then resolve, find, name,
 * delete and migrate files through those mappings. A last test checks the saved version number
 * that gates the first upgrade.
 */
package com.dalralix.zombiesrun2.utils.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dalralix.zombiesrun2.Constants.SUBFOLDER_TYPE;
import com.dalralix.zombiesrun2.utils.system.StorageManager.STORAGE_TYPE;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class StorageManagerTest {

    /**
     * The same INSTANCE serves every test, so the setup adds its mappings again before each one.
     */
    private final StorageManager storage = StorageManager.INSTANCE;
    private Context context;

    @Before
    public void mapAsStartupDoes() {
        context = RuntimeEnvironment.getApplication();
        storage.addStorageMapping(SUBFOLDER_TYPE.WEB, STORAGE_TYPE.INTERNAL, "/web/");
        storage.addStorageMapping(SUBFOLDER_TYPE.ASSET_PACK, STORAGE_TYPE.EXTERNAL, "/assetpacks/");
        storage.addStorageMapping(SUBFOLDER_TYPE.UNPROCESSED_DOWNLOADS, STORAGE_TYPE.EXTERNAL, "/unprocessed/");
        // Initialising after the mappings creates the mapped subfolders, as the isDirectory checks
        // below confirm.
        storage.intialise(context);
    }

    @Test
    public void subfoldersLiveInTheirMappedStorageAndAreCreated() throws IOException {
        String web = storage.getPreferredSubfolderPath(SUBFOLDER_TYPE.WEB);
        String packs = storage.getPreferredSubfolderPath(SUBFOLDER_TYPE.ASSET_PACK);
        // INTERNAL resolves under getFilesDir and EXTERNAL under getExternalFilesDir(null), each
        // with the mapping's relative path appended: "/web/" here and "/assetpacks/" for packs.
        assertEquals(context.getFilesDir().getAbsolutePath() + "/web/", web);
        assertEquals(context.getExternalFilesDir(null).getAbsolutePath() + "/assetpacks/", packs);
        assertTrue(new File(web).isDirectory());
        assertTrue(new File(storage.getPreferredSubfolderPath(SUBFOLDER_TYPE.UNPROCESSED_DOWNLOADS)).isDirectory());

        // a pack is found by name, and its path tells which storage holds it
        write(packs + "M-E01.zip", "pack");
        // Returns the full path of the file while it exists in the asset-pack folder, and null
        // once it has been deleted.
        String found = storage.getFilePath("M-E01.zip", SUBFOLDER_TYPE.ASSET_PACK, true);
        assertEquals(packs + "M-E01.zip", found);
        // The storage type is derived from the path alone; this path lies under the external files
        // directory.
        assertEquals(STORAGE_TYPE.EXTERNAL, storage.getStorageTypeFromPath(found));
        // With false the extension is dropped, so M-E01.zip gives M-E01, and getFileExtension
        // gives zip without the dot.
        assertEquals("M-E01", storage.getFileName(found, false));
        assertEquals("zip", storage.getFileExtension("M-E01.zip"));
        assertTrue(storage.deleteFile("M-E01.zip", SUBFOLDER_TYPE.ASSET_PACK));
        assertNull(storage.getFilePath("M-E01.zip", SUBFOLDER_TYPE.ASSET_PACK, true));
    }

    @Test
    public void migrateFileMovesItToThePreferredStorage() throws IOException {
        // The source file sits in EXTERNAL storage for WEB, which is not WEB's preferred storage.
        // A stale copy already sits in the preferred INTERNAL folder.
        String oldPath = storage.getSubfolderPath(STORAGE_TYPE.EXTERNAL, SUBFOLDER_TYPE.WEB) + "local_news_cached.json";
        write(oldPath, "{\"objects\":[]}");
        String newPath = storage.getPreferredSubfolderPath(SUBFOLDER_TYPE.WEB) + "local_news_cached.json";
        write(newPath, "stale");

        // With the flag false, migration refuses while the target exists. With true, it replaces
        // the stale copy with the source's content and removes the source.
        assertFalse(storage.migrateFile("local_news_cached.json", SUBFOLDER_TYPE.WEB, STORAGE_TYPE.EXTERNAL, false));
        assertTrue(storage.migrateFile("local_news_cached.json", SUBFOLDER_TYPE.WEB, STORAGE_TYPE.EXTERNAL, true));

        assertFalse(new File(oldPath).exists());
        assertEquals("{\"objects\":[]}", new String(Files.readAllBytes(new File(newPath).toPath()), StandardCharsets.UTF_8));
        // After the migration, the WEB lookup resolves to internal storage.
        assertEquals(STORAGE_TYPE.INTERNAL, storage.getStorageTypeFromPath(
                storage.getFilePath("local_news_cached.json", SUBFOLDER_TYPE.WEB, false)));
    }

    @Test
    public void theSavedVersionGatesTheFirstUpgradeOnce() {
        // A fresh app has no saved version at or above UPGRADE_1_VER, so the first-upgrade check
        // passes. Saving the version once makes that check fail from then on.
        assertTrue(storage.getSavedVersionNumber() < StorageManager.UPGRADE_1_VER);
        storage.saveVersionNumber();
        assertFalse(storage.getSavedVersionNumber() < StorageManager.UPGRADE_1_VER);
    }

    private static void write(String path, String content) throws IOException {
        // Parent folders are created first because the external WEB folder is not a mapped
        // subfolder. The stream is closed by try-with-resources.
        new File(path).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
    }
}
