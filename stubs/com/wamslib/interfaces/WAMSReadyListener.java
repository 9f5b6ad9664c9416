/*
 * Stand-in for the WAMS ad SDK's listener of its ready state.
 */
package com.wamslib.interfaces;

public interface WAMSReadyListener
{
	void onWAMSReady(boolean flag);
}
