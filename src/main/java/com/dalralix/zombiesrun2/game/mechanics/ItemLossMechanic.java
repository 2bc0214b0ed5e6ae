package com.dalralix.zombiesrun2.game.mechanics;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public enum ItemLossMechanic {
    INSTANCE;

    private static String TAG = "ItemLossMechanic";
    private static boolean debugLog = false;


    /**
     * calculateItemsLost()
     * given a number of items, works out how many you are about to lose
     */
    private int calculateItemsLost(int numItemsHeld) {
        int totalItemCount = numItemsHeld;
        int minItemsLost = 3;

        // a third of the items, at least minItemsLost, but never more than are held
        int thirdOfTotalItemCount = (int)( (float)totalItemCount / 3 );
        int numItemsToLose = Math.min( Math.max(minItemsLost, thirdOfTotalItemCount), totalItemCount );

        return numItemsToLose;
    }

    /**
     * getCollectedItemsToLose()
     * This lists out the player's collected items, pulls out a random set of items
     * (the number based on the total number of collected items), removes them from the collected items
     * and returns a HashMap of the items that have been "lost"
     */
    public HashMap<String, Integer> getCollectedItemsToLose(HashMap<String, Integer> collectedItemsMap) {

        if (debugLog) Log.d(TAG, "getCollectedItemsToLose()");

        ArrayList<String> collectedItemsList = new ArrayList<String>();

        // copy the collected items into a new array
        for (Map.Entry<String, Integer> collectedItemEntry : collectedItemsMap.entrySet()) {
            String itemCode = collectedItemEntry.getKey();
            Integer quantity = collectedItemEntry.getValue();

            // Each unit gets its own list slot, so a code held in larger quantity is
            // proportionally more likely to be lost.
            for (int i = 0; i < quantity; i++) {
                collectedItemsList.add(itemCode);
            }
        }

        int totalItemCount = collectedItemsList.size();

        // randomise the list
        Collections.shuffle(collectedItemsList);

        // The count is based on total units, not distinct codes.
        int numItemsToLose = this.calculateItemsLost(totalItemCount);

        if (debugLog)
            Log.d(TAG, "totalItemCount= " + totalItemCount + ", numItemsToLose " + numItemsToLose);


        boolean noisyDebugLog = false;

        // now make up a HashMap of the real items
        HashMap<String, Integer> lostItems = new HashMap<String, Integer> ();

        for (int i = 0; i < numItemsToLose; i++)
        {

            // the cast applies to Math.random() alone, so this is always the first entry of the shuffled list
            int selectedItemToLoseIndex = (int) Math.random() * collectedItemsList.size();

            if (noisyDebugLog) Log.w(TAG, "\n i= " + i + "(of " + numItemsToLose + " (numItemsToLose))");

            String itemToLoseCode = collectedItemsList.get(selectedItemToLoseIndex);

            if (lostItems.get(itemToLoseCode) == null)  // no old value
            {
                lostItems.put(itemToLoseCode, 1);

                if (noisyDebugLog)
                    Log.d(TAG, "\t\t place " + itemToLoseCode + ", with DEFAULT value of 1 into lostItem HashMap");

            } else
            {
                int lostItemQuantity = lostItems.get(itemToLoseCode);
                lostItemQuantity++;
                int newLostItemQuantity = lostItemQuantity;

                lostItems.put(itemToLoseCode, newLostItemQuantity);

                if (noisyDebugLog)
                    Log.d(TAG, "\t\t place " + itemToLoseCode + ", with value of " + newLostItemQuantity + " as a lostItem HashMap");
            }

            // now remove from actual Player Collected items
            int oldQuantity = collectedItemsMap.get(itemToLoseCode);    // take the current value in [dict] and remove 1 from the aray
            int newQuantity = oldQuantity - 1;

            if (noisyDebugLog)
                Log.d(TAG, "\t Decrement collectedItems quantity for itemCode " + itemToLoseCode + ". Old quantity= " + oldQuantity + ", new quantity= " + newQuantity);

            collectedItemsMap.put(itemToLoseCode, newQuantity);
            // The list is kept in step with the map, so the same unit cannot be picked twice. This
            // keeps at most numItemsToLose picks within the list's size.
            collectedItemsList.remove(selectedItemToLoseIndex);
        }

        if (noisyDebugLog) Log.d(TAG, "return lost items!!");

        return lostItems;
    }

    /**
     * This uses a fixed set of 22 units, so 7 are lost. The map is passed in, and its decremented
     * quantities are not printed afterwards.
     */
    public void debugTestItemLossMechanic(){
        if (debugLog) Log.i(TAG, "debugTestItemLossMechanic()");


        HashMap<String, Integer> fakeItemsCollected = new HashMap<String, Integer>();

        fakeItemsCollected.put("9MMA", 1);
        fakeItemsCollected.put("ABIO", 2);
        fakeItemsCollected.put("AXEX", 1);
        fakeItemsCollected.put("BAND", 5);
        fakeItemsCollected.put("BATT", 4);
        fakeItemsCollected.put("BBAT", 8);
        fakeItemsCollected.put("BOOK", 1);

        Log.w(TAG, "fakeItemsCollected");
        debugPrintItemQuantityHashMap(fakeItemsCollected);
        Log.w(TAG, "fakeItemsToLose");
        HashMap<String, Integer> fakeItemsToLose = ItemLossMechanic.INSTANCE.getCollectedItemsToLose(fakeItemsCollected);
        debugPrintItemQuantityHashMap(fakeItemsToLose);
    }

    private void debugPrintItemQuantityHashMap(HashMap<String, Integer> itemList){
        if (debugLog) Log.i(TAG, "debugPrintItemQuantityHashMap()");
        for (Map.Entry<String, Integer> itemListEntry : itemList.entrySet()) {
            Log.w(TAG, "\t" + itemListEntry.getKey() + ", " + itemListEntry.getValue().toString());
        }
    }
}
