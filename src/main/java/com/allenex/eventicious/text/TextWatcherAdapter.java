package com.allenex.eventicious.text;

/**
 * A text watcher that does nothing, under the name some views use.
 */
public class TextWatcherAdapter extends SimpleTextWatcher {
}
