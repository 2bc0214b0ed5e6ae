/*
 * Callbacks for the start, saved file, or failure of a screenshot.
 */
package com.dalralix.zombiesrun2.utils.system.screenshot;

import java.io.File;

public interface ScreenshotListener 
{
    void onScreenshotStarted();
    void onScreenshotCompleted(File f);
    void onScreenshotError();
}
