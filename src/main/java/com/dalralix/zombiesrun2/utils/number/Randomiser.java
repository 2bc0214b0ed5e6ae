/*
 * Picks random numbers and list or collection elements from one lazily created, shared Random. The
 * flag below only takes effect if it is set before the first draw, because the generator is built
 * once and then reused.
 */
package com.dalralix.zombiesrun2.utils.number;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Random;

public class Randomiser {
    public static final String TAG = "Randomiser";

    /**
     * When true at first use, every run draws the same sequence from seed 1234.
     */
    public static boolean DBG_FIXED_RANDOMISER_SEED = false;

    private static Random sRandom;

    private static Random getRandom() {
        if (sRandom == null) {
            if (DBG_FIXED_RANDOMISER_SEED) {
                Log.w(TAG, "WARNING! Using FIXED seed for Randomiser!");
                sRandom = new Random(1234);

            } else {
                sRandom = new Random();
            }
        }
        return sRandom;
    }

    /**
     * Both bounds are inclusive. For min 1 and max 6, nextInt(6) gives 0..5, and adding 1 gives
     * 1..6. Needs max >= min, or the bound passed to nextInt is not positive.
     */
    public static int randInt(int min, int max) {

        int randomNum = getRandom().nextInt((max - min) + 1) + min;

        return randomNum;

    }

    private static int randomIndex(List data) {
        return getRandom().nextInt(data.size());
    }

    public static <T> T randomObject(List<T> data) {

        if (data != null && !data.isEmpty()) {
            return data.get(randomIndex(data));
        }
        return null;
    }

    /**
     * Copies the collection into a list so an element can be picked by index. A null or empty
     * input returns null.
     */
    public static <T> T randomObject(Collection<T> data) {

        if (data != null && !data.isEmpty()) {
            List<T> list = new ArrayList<T>(data);
            return randomObject(list);
        }
        return null;
    }
}
