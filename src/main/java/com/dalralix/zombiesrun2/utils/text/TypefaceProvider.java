/*
 * Holds a regular and a bold typeface in a process-wide enum singleton; both stay null until their
 * setters are called, so loading code must set them before any getter is used.
 */
package com.dalralix.zombiesrun2.utils.text;

import android.graphics.Typeface;

/**
 * Text style provider
 *
 */
public enum TypefaceProvider {
    INSTANCE;

    private Typeface mZomboidSansRegular;
    private Typeface mZomboidSansBold;

    public Typeface getZomboidSansRegular() {
        return mZomboidSansRegular;
    }
    public void setZomboidSansRegular(Typeface typeface) {
        this.mZomboidSansRegular = typeface;
    }

    public Typeface getZomboidSansBold() {
        return mZomboidSansBold;
    }
    public void setZomboidSansBold(Typeface typeface) {
        this.mZomboidSansBold = typeface;
    }
}
