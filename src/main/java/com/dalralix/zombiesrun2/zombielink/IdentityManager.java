package com.dalralix.zombiesrun2.zombielink;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * The installation id (ZUID): a random UUID made on first use and kept in the app's private
 * files, so it stays the same until the app's data is cleared. It is 36 characters long.
 */
public class IdentityManager {

    private static final String TAG = "IdentityManager";
    private static final String INSTALLATION_FILE = "INSTALLATION";

    private static String sId;

    public static synchronized String id(Context context) {
        if (sId == null) {
            File file = new File(context.getFilesDir(), INSTALLATION_FILE);
            try {
                if (!file.exists()) {
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        out.write(UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8));
                    }
                }
                byte[] bytes;
                try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
                    bytes = new byte[(int) in.length()];
                    in.readFully(bytes);
                }
                sId = new String(bytes, StandardCharsets.UTF_8);
            } catch (IOException e) {
                Log.e(TAG, "Could not read or write the installation id", e);
                throw new RuntimeException(e);
            }
        }
        return sId;
    }
}
