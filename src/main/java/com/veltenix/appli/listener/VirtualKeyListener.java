package com.veltenix.appli.listener;

/**
 * Callback for a clicked virtual key item.
 */

public interface VirtualKeyListener {
	/**
	 * Receives the position of the clicked item, as reported by the caller.
	 */
	void onItemClick(int position);
}
