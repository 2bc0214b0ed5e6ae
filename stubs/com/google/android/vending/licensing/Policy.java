// Stand-in for the Play Licensing library's Policy: the reason codes a licence check answers with.
package com.google.android.vending.licensing;

public interface Policy {
    /** The licence server found no licence for this app and user (0x0231). The callers' retry codes are 0x0123 and 0x0100. */
    int NOT_LICENSED = 0x0231;
}
