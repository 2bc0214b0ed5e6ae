package com.dalralix.zombiesrun2.ui.libgdx;

import android.view.View;

import com.dalralix.zombiesrun1.orm.models.StructureRecord;
import com.dalralix.zombiesrun2.data.models.serialised.Structure;

/**
 * Provides a layer of abstraction for the pages within the tabbed structure dialog.
 */
abstract class BaseWidgetPage {

    /**
     * The display for this page.
     */
    protected View mView;

    /**
     * The structure that this is a page of.
     */
    protected Structure mStructure;

    /**
     * The dialog holding this page.
     */
    protected BuildingDialogFragment mDialog;

    /**
     * The record that describes the exact location of this structure.
     */
    protected StructureRecord mRecord;

    /**
     * Structure and record are read once here, so later setStructureRecord calls on the dialog
     * don't reach mRecord. Subclasses must assign mView, or getView returns null.
     */
    public BaseWidgetPage(BuildingDialogFragment dialog) {
        this.mDialog = dialog;
        this.mStructure = dialog.getStructure();
        this.mRecord = dialog.getStructureRecord();
    }

    /**
     * Returns the user-friendly name of this page to be displayed
     * on a page selection tab.
     *
     * @return The name of this page of the tab.
     */
    public abstract String getName();

    /**
     * Gets the base layout to display to the user.
     *
     * @return The display.
     */
    public View getView() {
        return mView;
    }
}
