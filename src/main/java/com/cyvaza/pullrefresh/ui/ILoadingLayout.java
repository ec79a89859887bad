/*
 * Contract for a loading view: it receives pull progress, reports its height and state, and
 * switches between the listed refresh states.
 */
package com.cyvaza.pullrefresh.ui;

public interface ILoadingLayout {

	public enum State {
		NONE, RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING, @Deprecated LOADING, NO_MORE_DATA
	}

	public abstract void onPull(float scale);

	public abstract State getState();

	public abstract int getContentSize();

	public abstract void setState(State state);
	
}
