/*
 * Builds a codex entry for a supply item. Its name and description are read from the item
 * catalogue by entry code, and inherited image loading is pointed at the supplies folder.
 */
package com.dalralix.zombiesrun2.data.codex;

import android.content.Context;
import android.util.Log;

import com.dalralix.zombiesrun2.data.models.serialised.Item;
import com.dalralix.zombiesrun2.data.providers.ItemProvider;
import com.dalralix.zombiesrun2.data.statistics.CodexEntryDescriptor;

public class SupplyEntry extends CodexEntry {
    private static final String TAG = "SupplyEntry";

    public SupplyEntry(CodexEntryDescriptor descriptor, Context context) {
        super(descriptor, context);
        mResourceRoot = "shared/Graphics/Supplies/";

        Item item = ItemProvider.INSTANCE.findItem(mEntryCode);
        // An unknown code is only logged, and the name and description then stay null.
        if (item == null) {
            Log.e(TAG, "Couldn't find supply object for code " + mEntryCode);
        } else {
            mDisplayName = item.getName();
            mDescription = item.getDescription();
        }
    }
}
