/*
 * Declares a callback, with no arguments, fired on a first automatic load.
 */
package com.handmark.pulltorefresh.library;

public interface IFirstAutoLoadListener {
	public void onFirstAutoLoad();
}
