package com.dalralix.coreutils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collection;
import java.util.Iterator;

/**
* Provides convenience methods for basic string manipulation.  Includes cool stuff like joins
*/
public class StringUtilities {

    public static final String TAG = "StringUtilities";
    public static final boolean DLOG = false;

    /**
    * Read a text file from the asset manager into a string.
    * 
    * @param context Context from which to retrieve the asset manager.
    * @param assetPath Relative path to the asset to read into a string.
    * 
    * @return The text of the asset file.
    */
    public static String getString(Context context, String assetPath) {
        // Returns null when the asset cannot be opened. The error is only printed.
        String asset = null;
        InputStream in = null;
        try {
            in = context.getAssets().open(assetPath);
            asset = getString(in);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return asset;
    }

    /**
    * Read a stream into a string.
    * 
    * @param in Stream to read from, for example an input stream from an asset.
    * 
    * @return The text contained in the stream.
    */
    public static String getString(InputStream in) {
        // No charset is given, so bytes are decoded with the platform default charset.
        BufferedReader r = new BufferedReader(new InputStreamReader(in));
        StringBuilder s = new StringBuilder();
        String l;
        boolean hasReadALine = false;

        try {
            // readLine strips terminators and lines are rejoined with "\n", so "a\r\nb\n" becomes
            // "a\nb". A trailing newline is dropped.
            while ((l = r.readLine()) != null) {

                if (hasReadALine) {
                    s.append("\n");
                }
                hasReadALine = true;

                s.append(l);
            }
        } catch (IOException e) {
            // A read error returns whatever text was read before it, not null.
            e.printStackTrace();
        }

        return s.toString();
    }

    /**
    * Join items in a collection into a string, delimited by a delimiter
    * <p>
    * Example:
    * 
    * <pre>
    * String[] strings = new String[]{&quot;one&quot;, &quot;two&quot;, &quot;three&quot;};
    * String result = StringUtilities.join(Arrays.asList(strings), &quot;, &quot;);
    * </pre>
    * 
    * </p>
    * 
    * @param s collection of objects to join into a string
    * @param delimiter delimiter to put between joined objects, or empty string if no delimiter is required.
    * @return the delimited string of joined objects
    */
    public static String join(Collection<?> s, String delimiter) {
        StringBuilder builder = new StringBuilder();
        Iterator<?> iter = s.iterator();
        while (iter.hasNext()) {
            builder.append(iter.next());
            // The break skips the delimiter after the last item, so ["one", "two"] with ", " gives
            // "one, two". An empty collection gives "". A null item appears as "null".
            if (!iter.hasNext()) {
                break;
            }
            builder.append(delimiter);
        }
        return builder.toString();
    }

}
