package com.dalralix.zombiesrun2.game.mechanics;

import android.util.Log;

import com.dalralix.zombiesrun2.data.models.pickups.Pickup;
import com.dalralix.zombiesrun2.data.models.serialised.Item;
import com.dalralix.zombiesrun2.data.providers.ItemProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public enum ItemCollectionMechanic {
    INSTANCE;

    private static String TAG = "ItemCollectionMechanic";
    private static boolean debugLog = false;
    private static boolean debugForceGreaterThanOneCount = false;            // raises a count of 1 to 2


    /**
     * GetItems()
     * This goes through the "item find table" to randomly roll to see if items have been found
     * The chance is adjusted by the frequency noted in the "item find table" (IFT) and the duration (interval)
     * between the last time this was run and now
     */
    public ArrayList<Pickup> getItems(long interval, HashMap<String, Float> ift) {
        if (debugLog) Log.i(TAG, "getItems()");

        ArrayList<Pickup> collected = new ArrayList<>();

        for (Map.Entry<String, Float> iftEntry : ift.entrySet()) {
            String code = iftEntry.getKey();
            Float freq = iftEntry.getValue();

            // find matching item
            Item item = ItemProvider.INSTANCE.findItem(code);
            if (item != null) {
                // Each item gets its own independent random draw.
                int count = this.rollCountForCPHInInterval(freq, interval, Math.random());
                if (count > 0) {
                    if (debugLog) Log.d(TAG, "count generated for item " + item.getCode() + ", count " + count);
                    if (debugForceGreaterThanOneCount && count == 1) {
                        count++;
                    }
                    Pickup pickup = new Pickup(item, count);
                    collected.add(pickup);
                }
            } else {
                Log.e(TAG, "Couldn't roll for item " + code + " because cache returned nil");
            }
        }

        return collected;
    }

    /**
     * rollCountForCPHInInterval()
     * Turns a count-per-hour and an interval into a number of items, using the given random value
     */
    private int rollCountForCPHInInterval(double cph, long interval, double seed) {

        int count = 0;

        double cps = cph / 3600.0;
        double lambda = interval * cps;
        double roll = seed;

        // nothing can be found without a positive expected count
        if (lambda <= 0) {
            return 0;
        }

        // This caps the result at 100 if the probabilities never use up the seed.
        for (; count < 100; count++) {

            double p = this.probabilityOfKItemsWithLambda(count, lambda);

            roll -= p;

            if (roll < 0) {
                break;
            }
        }

        return count;
    }

    /**
     * probabilityOfKItemsWithLambda()
     */
    private double probabilityOfKItemsWithLambda(double k, double lambda) {
        // probability mass function of the poisson distribution

        double k_ln_lambda = k * Math.log(lambda);

        double sum_ln_1_to_k = 0.0f;
        for (int i = 1; i <= k; i++) {
            sum_ln_1_to_k += Math.log(i);
        }

        double p = Math.exp(k_ln_lambda - lambda - sum_ln_1_to_k);

        return p;
    }

    // shortcut method to return static items
    public ArrayList<Pickup> debugGetStaticItems() {
        if (debugLog) Log.w(TAG, "debugGetStaticItems()");
        ArrayList<Pickup> found = new ArrayList<Pickup>();

        // easier to just find one manually here if you want to hard-code it so that it arrives
        found.add(new Pickup(ItemProvider.INSTANCE.findItem("9MMA"), 1));
        found.add(new Pickup(ItemProvider.INSTANCE.findItem("AXEX"), 7));
        found.add(new Pickup(ItemProvider.INSTANCE.findItem("BAND"), 2));
        found.add(new Pickup(ItemProvider.INSTANCE.findItem("BATT"), 3));
        found.add(new Pickup(ItemProvider.INSTANCE.findItem("BBAT"), 1));

        return found;
    }

}
