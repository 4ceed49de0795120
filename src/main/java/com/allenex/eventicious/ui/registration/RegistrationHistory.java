/*
 * Makes a Flow history parcelable so it can be saved and restored. The public constructor copies
 * every history entry into an array, and each entry must itself be Parcelable. toFlowHistory
 * rebuilds a History by pushing that array in order, and parceling just writes and reads the same
 * array.
 */
package com.allenex.eventicious.ui.registration;

import android.os.Parcel;
import android.os.Parcelable;

import flow.History;

import java.util.Arrays;
import java.util.Iterator;

public final class RegistrationHistory implements Parcelable {
	private final Parcelable[] parcelables;

	public RegistrationHistory(History history) {
		// The entries are copied at construction, so later changes to the Flow history are not
		// reflected here.
		this(toParcelables(history));
	}

	private RegistrationHistory(Parcelable[] parcelables) {
		this.parcelables = parcelables;
	}

	public History toFlowHistory() {
		return History.emptyBuilder().pushAll(Arrays.asList(parcelables)).build();
	}

	//--------------------------------------------------------------------------------------------
	// Parcelable

	@Override
	public int describeContents() {
		// Zero: the contents hold no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelableArray(parcelables, flags);
	}

	public static final Parcelable.Creator<RegistrationHistory> CREATOR = new Parcelable.Creator<RegistrationHistory>() {
		@Override
		public RegistrationHistory createFromParcel(Parcel src) {
			// The Creator's own class loader is used to load the classes of the stored entries.
			final Parcelable[] downloadedParcelables = src.readParcelableArray(getClass().getClassLoader());
			return new RegistrationHistory(downloadedParcelables);
		}

		@Override
		public RegistrationHistory[] newArray(int size) {
			return new RegistrationHistory[size];
		}
	};

	//--------------------------------------------------------------------------------------------
	// Conversion

	private static Parcelable[] toParcelables(History history) {
		final Parcelable[] parcelables = new Parcelable[history.size()];
		int i = 0;
		// The entries are stored in the order reverseIterator returns them, which is the order
		// pushAll in toFlowHistory pushes them back. A non-Parcelable entry throws
		// ClassCastException here.
		for (Iterator<Object> objectIterator = history.reverseIterator(); objectIterator.hasNext(); i++) {
			parcelables[i] = (Parcelable) objectIterator.next();
		}
		return parcelables;
	}
}
