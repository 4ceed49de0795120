package com.allenex.eventicious.ui.common;

import java.util.List;

/**
 * A key that carries the keys it was opened from.
 */
public interface HistoryKey {

    List<Object> getHistory();
}
