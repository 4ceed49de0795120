package com.allenex.eventicious.ui.schedule.sessions;

import android.support.annotation.NonNull;

/**
 * A row that shows a session differently by how the schedule groups its sessions.
 */
public interface SessionGroupModeHandler {

    /**
     * NONE: no groups. SINGLE: one list, rows show their hall. HALLS and TRACKS: a tab per hall or
     * track.
     */
    enum GroupMode {
        NONE,
        SINGLE,
        HALLS,
        TRACKS
    }

    void setGroupMode(@NonNull GroupMode mode);
}
