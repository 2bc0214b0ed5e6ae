/*
 * Callback for being told that an ActivityReport has changed, receiving the new report.
 */
package com.dalralix.zombiesrun2.data.statistics;

public interface ActivityReportListener {
    void onActivityReportChanged(ActivityReport report);
}
