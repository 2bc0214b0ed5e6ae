/*
 * Builds the entries of one codex section from a collection's descriptors. The section's type
 * picks which entry class wraps each descriptor. The entries are sorted once in the constructor
 * and then handed out as the live list.
 */
package com.dalralix.zombiesrun2.data;

import android.content.Context;

import com.dalralix.zombiesrun2.data.codex.ArtefactEntry;
import com.dalralix.zombiesrun2.data.codex.CodexEntry;
import com.dalralix.zombiesrun2.data.codex.CodexEntryCollection;
import com.dalralix.zombiesrun2.data.codex.SupplyEntry;
import com.dalralix.zombiesrun2.data.statistics.CodexEntryDescriptor;
import com.dalralix.zombiesrun2.ui.CodexFragment;

import java.util.ArrayList;
import java.util.Collections;

/**
 * One codex section (artefacts or supplies): its title and description, and an entry for each
 * descriptor of the collection, sorted by name.
 */
public class CodexCategory {

	private final String mTitle;
	private final String mDescription;
	private final CodexFragment.EntryType mType;
	private final ArrayList<CodexEntry> mCodexEntries = new ArrayList<CodexEntry>();

	public CodexCategory(String title, String description, CodexEntryCollection collection, CodexFragment.EntryType type, Context context) {
		mTitle = title;
		mDescription = description;
		mType = type;
		for (CodexEntryDescriptor descriptor : collection.getEntries()) {
			// Any type other than ARTEFACT, null included, gives SupplyEntry.
			if (type == CodexFragment.EntryType.ARTEFACT) {
				mCodexEntries.add(new ArtefactEntry(descriptor, context));
			} else {
				mCodexEntries.add(new SupplyEntry(descriptor, context));
			}
		}
		// Uses CodexEntry's own compareTo, so the order is whatever that defines.
		Collections.sort(mCodexEntries);
	}

	public String getTitle() {
		return mTitle;
	}

	public String getDescription() {
		return mDescription;
	}

	public CodexFragment.EntryType getType() {
		return mType;
	}

	/**
	 * Returns the internal list itself, so changes a caller makes alter this category.
	 */
	public ArrayList<CodexEntry> getCodexEntries() {
		return mCodexEntries;
	}
}
