// Stand-in for the APK Expansion zip library's ZipResourceFile: reads entries of one zip over java.util.zip, and
// hands out an AssetFileDescriptor for a stored (uncompressed) entry: the zip file itself, from the entry's data
// offset (after its local header) for its length, so a MediaPlayer can play it in place.
package com.android.vending.expansion.zipfile;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipResourceFile {
    private static final int CENTRAL_HEADER = 0x02014b50;
    private static final int END_OF_CENTRAL_DIRECTORY = 0x06054b50;

    private final File file;
    private final ZipFile zip;

    public ZipResourceFile(String zipFileName) throws IOException {
        file = new File(zipFileName);
        zip = new ZipFile(file);
    }

    /** The entry's bytes, or null when the zip has no such entry. */
    public InputStream getInputStream(String assetPath) throws IOException {
        ZipEntry entry = zip.getEntry(assetPath);
        return entry == null ? null : zip.getInputStream(entry);
    }

    /** Null when the entry is missing or compressed. */
    public AssetFileDescriptor getAssetFileDescriptor(String assetPath) {
        ZipEntry entry = zip.getEntry(assetPath);
        if (entry == null || entry.getMethod() != ZipEntry.STORED) {
            return null;
        }
        try {
            long offset = dataOffset(assetPath);
            if (offset < 0) {
                return null;
            }
            ParcelFileDescriptor fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            return new AssetFileDescriptor(fd, offset, entry.getCompressedSize());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Finds the entry in the central directory, then skips its local header; -1 if absent. */
    private long dataOffset(String name) throws IOException {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            long end = in.length() - 22;
            long first = Math.max(0, end - 0xffff);
            while (end >= first) {
                in.seek(end);
                if (int32(in) == END_OF_CENTRAL_DIRECTORY) {
                    break;
                }
                end--;
            }
            if (end < first) {
                return -1;
            }
            in.seek(end + 10);
            int count = int16(in);
            in.seek(end + 16);
            long position = int32(in) & 0xffffffffL;
            for (int i = 0; i < count; i++) {
                in.seek(position);
                if (int32(in) != CENTRAL_HEADER) {
                    return -1;
                }
                in.seek(position + 28);
                int nameLength = int16(in), extraLength = int16(in), commentLength = int16(in);
                in.seek(position + 42);
                long localHeader = int32(in) & 0xffffffffL;
                byte[] entryName = new byte[nameLength];
                in.readFully(entryName);
                if (new String(entryName, "UTF-8").equals(name)) {
                    in.seek(localHeader + 26);
                    int localNameLength = int16(in), localExtraLength = int16(in);
                    return localHeader + 30 + localNameLength + localExtraLength;
                }
                position += 46 + nameLength + extraLength + commentLength;
            }
            return -1;
        }
    }

    private static int int16(RandomAccessFile in) throws IOException {
        return in.readUnsignedByte() | in.readUnsignedByte() << 8;
    }

    private static int int32(RandomAccessFile in) throws IOException {
        return int16(in) | int16(in) << 16;
    }
}
