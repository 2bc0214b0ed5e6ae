/*
 * Reads image data from app resources and assets: pixel sizes, raw asset streams, region decoders
 * and full bitmaps. Every asset method goes through getStreamForAssetPath, which turns an open
 * failure into an unchecked RuntimeException. The methods that decode a stream close it in a
 * finally block through closeQuietly, so their callers never hold it. getStreamForAssetPath hands
 * its open stream to the caller, who must close it.
 */
package com.dalralix.zombiesrun2.utils.graphics;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Point;

import java.io.IOException;
import java.io.InputStream;

public class BitmapHelper {

    public static Point getSizeOfResource(Resources resources, int id){
        BitmapFactory.Options options = new BitmapFactory.Options();

        // With bounds-only decoding, no pixels are allocated and only outWidth and outHeight are
        // filled in, which is all this method returns.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, id, options);
        return new Point(options.outWidth, options.outHeight);
    }

    public static Point getSizeOfAssetPath(String imagePath, Context context){
        BitmapFactory.Options options = new BitmapFactory.Options();

        options.inJustDecodeBounds = false;
        InputStream inputStream = getStreamForAssetPath(imagePath, context);
        try {
            BitmapFactory.decodeStream(inputStream, null, options);
        } finally {
            closeQuietly(inputStream);
        }
        return new Point(options.outWidth, options.outHeight);
    }

    public static InputStream getStreamForAssetPath(String imagePath, Context context){
        try {
            // The caller owns the returned stream and must close it.
            return context.getAssets().open(imagePath);
        } catch (IOException e) {
            e.printStackTrace();
            // The checked IOException becomes unchecked, so callers need no try block, but a
            // missing asset ends in this RuntimeException.
            throw new RuntimeException("Couldn't open input stream");
        }
    }

    public static BitmapRegionDecoder getDecoderForAssetPath(String imagePath, Context context){
        InputStream inputStream = getStreamForAssetPath(imagePath, context);
        try {
            // The decoder is built from the stream here, so the stream can be closed in the
            // finally block before the decoder is used.
            return BitmapRegionDecoder.newInstance(inputStream, false);
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException("Couldn't get bitmap decoder");
        } finally {
            closeQuietly(inputStream);
        }
    }

    public static Bitmap getBitmapForAssetPath(String imagePath, Context context){
        InputStream inputStream = getStreamForAssetPath(imagePath, context);
        try {
            // BitmapFactory returns null when the data cannot be decoded, so callers get null
            // rather than an exception for a bad image.
            return BitmapFactory.decodeStream(inputStream);
        } finally {
            closeQuietly(inputStream);
        }
    }

    /**
     * A failure to close is only logged and never reaches the caller, so it cannot mask the result
     * or the exception of the try block.
     */
    private static void closeQuietly(InputStream inputStream) {
        try {
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
