/*
 * Subclasses override only the callbacks they need, because the two extra hooks have empty bodies
 * here.
 */
package com.bradano.HorizontalVariableListView;

import android.database.DataSetObserver;

//数据集观察者，额外提供添加和移除的回调
public abstract class DataSetObserverExtended extends DataSetObserver {

	public void onAdded() {
	}

	public void onRemoved() {
	}

}
