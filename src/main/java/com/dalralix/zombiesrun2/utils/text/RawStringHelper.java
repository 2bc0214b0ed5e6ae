/*
 * Reads text from raw resources, assets or any stream into one String, and tests whether a word
 * starts with a vowel. getString and getAsset open their source, pass it to streamToString and
 * close it themselves, ignoring failures to close; getAsset returns null when the asset cannot be
 * opened.
 */
package com.dalralix.zombiesrun2.utils.text;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Some common string operations to streamline functionality
 *
 */
public class RawStringHelper {

    /**
     * Get string from a raw resource file (app/res/raw/foo.txt)
     */
    public static String getString(final Context context, final int refId) {
        InputStream  inputStream  = context.getResources().openRawResource(refId);
        String str = streamToString(inputStream);
        try {
            inputStream.close();
        } catch (IOException e) {}
        return str;
    }
    
    /**
     * Get string from an asset file (app/res/assets/foo.txt)
     */
    public static String getAsset(final Context context, final String fileName) {
        try {
        	InputStream is = context.getAssets().open(fileName);
            String str = streamToString(is);
            try {
                is.close();
            } catch (IOException e) {}
            return str;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Convert the stream to string
     */
    public static String streamToString(final InputStream in) {
        // Decodes with the platform default charset; readLine strips each line terminator and a
        // "\n" is added back, so "a\r\nb" becomes "a\nb\n".
        BufferedReader r = new BufferedReader(new InputStreamReader(in));
        StringBuilder s = new StringBuilder();
        String l;
        try {
            while ((l = r.readLine()) != null) {
                s.append(l + "\n");
            }
        } catch (IOException e) {
            // On a read failure the text read so far is still returned.
            e.printStackTrace();
        }
        return s.toString();
    }
    
    /**
     * Checks whether the text begins with a vowel.
     */
    public static boolean startsWithVowel(String str) {

        boolean startsWithVowel = false;

        String vowels = "aeiou";

        // str must be non-empty, since charAt(0) throws on an empty string; only a, e, i, o and u
        // count, so "Yard" gives false.
        if (vowels.indexOf(Character.toLowerCase(str.charAt(0))) >= 0)
            startsWithVowel = true;

        return startsWithVowel;
    }
}
