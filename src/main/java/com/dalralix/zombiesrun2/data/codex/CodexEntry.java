/*
 * Holds the shared state of a codex entry and loads its images from app assets. Subclasses set the
 * image root and display text after this constructor returns. The thumbnail and icon getters
 * decode each bitmap once and keep it.
 */
package com.dalralix.zombiesrun2.data.codex;

import android.content.Context;
import android.graphics.Bitmap;

import com.dalralix.zombiesrun2.data.statistics.CodexEntryDescriptor;
import com.dalralix.zombiesrun2.utils.graphics.BitmapHelper;

public abstract class CodexEntry implements Comparable<CodexEntry> {
	
	protected String mEntryCode;
	protected String mMissionCode;
	protected String mResourceRoot;
	protected String mDisplayName;
	protected String mDescription;
	
	protected static final String ARTWORKS = "Artworks/";
	protected static final String THUMBNAILS = "Thumbnails/";
	protected static final String THUMBNAILS_LARGE = "Thumbnails-large/";
	protected static final String ICONS = "Icons/";
	
	protected Context mContext;
	
	protected Bitmap mThumbnailResource;
	protected Bitmap mIconResource;
	
	public CodexEntry(CodexEntryDescriptor descriptor, Context context){
		mContext = context;
		mEntryCode = descriptor.getEntryCode();
		mMissionCode = descriptor.getMissionCode();
	}
	
	protected Bitmap setResource(String resourceDir){
        String fullPath = mResourceRoot + resourceDir + getResourceName();
        return BitmapHelper.getBitmapForAssetPath(fullPath, mContext);
    }

    public Bitmap getThumbnail() {
        // A null result from the loader is not kept, so a missing image is looked up again on each
        // call.
        if(mThumbnailResource == null){
            mThumbnailResource= setResource(THUMBNAILS);
        }
        return mThumbnailResource;
    }
	
	public Bitmap getIcon() {
		if(mIconResource == null){
			mIconResource = setResource(ICONS);
		}
		return mIconResource;
	}
	
	public String getName(){
		return mDisplayName;
	}
	
	public String getDescription(){
		return mDescription;
	}

	/* protected -- for override */
	protected String getResourceName(){
		return mEntryCode + "@2x.png";
	}
	
	public String getCode(){
		return mEntryCode;
	}
	
	/**
	 * Orders entries by display name, ignoring case; both names must be non-null.
	 */
	@Override
	public int compareTo(CodexEntry e) {
		return getName().compareToIgnoreCase(e.getName());
	}
    
}
