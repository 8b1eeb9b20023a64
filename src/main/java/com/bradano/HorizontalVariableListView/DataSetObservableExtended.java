/*
 * Broadcasts data-set events to every registered DataSetObserverExtended, so added and removed
 * events can travel alongside the standard changed and invalidated ones.
 */
package com.bradano.HorizontalVariableListView;

import android.database.Observable;

public class DataSetObservableExtended extends Observable<DataSetObserverExtended> {
	
	public void notifyChanged() {
		// Each notify method holds the inherited observer list's lock while looping, which keeps
		// registration and unregistration from altering the list mid-loop.
		synchronized (mObservers) {
			for (DataSetObserverExtended observer : mObservers) {
				observer.onChanged();
			}
		}
	}

	public void notifyAdded() {
		synchronized (mObservers) {
			for (DataSetObserverExtended observer : mObservers) {
				observer.onAdded();
			}
		}
	}

	public void notifyRemoved() {
		synchronized (mObservers) {
			for (DataSetObserverExtended observer : mObservers) {
				observer.onRemoved();
			}
		}
	}

	public void notifyInvalidated() {
		synchronized (mObservers) {
			for (DataSetObserverExtended observer : mObservers) {
				observer.onInvalidated();
			}
		}
	}
}
