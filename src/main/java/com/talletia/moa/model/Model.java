package com.talletia.moa.model;

/**
 * Paging of a message list: the page shown (index, from 0) and the number of messages a page holds.
 */
public class Model {

	private int index;
	private int view_Count;

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getView_Count() {
		return view_Count;
	}

	public void setView_Count(int view_Count) {
		this.view_Count = view_Count;
	}

	public Model(int index, int view_Count) {
		this.index = index;
		this.view_Count = view_Count;
	}

}
