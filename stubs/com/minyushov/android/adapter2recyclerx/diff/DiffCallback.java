/*
 * Small working replacement for the adapter2recyclerx recycler-adapter library
 * (com.minyushov.android.adapter2recyclerx), which no package registry serves. It holds only the
 * members the app calls; the class and member names are read from how the app uses them.
 */
package com.minyushov.android.adapter2recyclerx.diff;

import android.support.v7.util.DiffUtil;

/**
 * Compares an old and a new list for DiffUtil; subclasses say how items match.
 */
public abstract class DiffCallback extends DiffUtil.Callback {
}
