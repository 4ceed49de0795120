/*
 * Compares the update times of two stored events at whole-second precision.
 */
package com.allenex.eventicious.services.sync;

import com.allenex.eventicious.db.entities.EventEntity2;

class UpdateChecker {
    /**
     * True when first's update time falls in an earlier second than second's, or when either is
     * null; 999,999 ms against 1,000,000 ms gives 999 < 1000, true, while 1,000,900 against
     * 1,000,100 both give 1000, false.
     */
    static boolean isNewer(EventEntity2 first, EventEntity2 second) {
        boolean newer = true;

        if (second.getUpdatedAt() != null && first.getUpdatedAt() != null) {
            newer = (first.getUpdatedAt().getTime() / 1000) < (second.getUpdatedAt().getTime() / 1000);
        }
        return newer;
    }
}
