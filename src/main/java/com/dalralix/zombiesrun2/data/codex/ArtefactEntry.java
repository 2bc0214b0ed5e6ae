/*
 * Builds a codex entry for an artefact. The base constructor copies the codes, then the artefact's
 * name and description are looked up by entry code. The image root is pointed at the artefacts
 * folder so the inherited bitmap loaders read from there.
 */
package com.dalralix.zombiesrun2.data.codex;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.dalralix.zombiesrun2.data.models.serialised.Artefact;
import com.dalralix.zombiesrun2.data.providers.ArtefactProvider;
import com.dalralix.zombiesrun2.data.statistics.CodexEntryDescriptor;

public class ArtefactEntry extends CodexEntry {

    private static final String TAG = "ArtefactEntry";

    private Bitmap mLargeThumbnailResource;
    private String mMissionCode;

    public ArtefactEntry(CodexEntryDescriptor descriptor, Context context) {
        super(descriptor, context);
        mResourceRoot = "shared/Graphics/Artefacts/";

        // If no artefact matches, the name and description stay null, and sorting entries by name
        // then throws.
        Artefact artefact = ArtefactProvider.INSTANCE.findArtefact(mEntryCode);
        if (artefact == null) {
            Log.e(TAG, "Couldn't find artefact object for code " + mEntryCode);
        } else {
            mDisplayName = artefact.getName();
            mDescription = artefact.getDescription();
        }
        mMissionCode = descriptor.getMissionCode();
    }

    /**
     * Unlike the thumbnails, the artwork is decoded again on every call and is not kept.
     */
    public Bitmap getArtwork() {
        return setResource(ARTWORKS);
    }

    public Bitmap getLargeThumbnail() {
        if (mLargeThumbnailResource == null) {
            mLargeThumbnailResource = setResource(THUMBNAILS_LARGE);
        }
        return mLargeThumbnailResource;
    }

    public String getMissionCode(){
        return mMissionCode;
    }
}
