/*
 * Stand-in for the FLEXlm client library's license heartbeat, which is not
 * served by a package registry. The licence server that a heartbeat asks
 * cannot be had here: the stand-in server refuses every heartbeat.
 */
package com.macrovision.flexlm;

public class Heartbeat {

	/** The status of a heartbeat that the licence server refused. */
	public static final int REFUSED = -1;

	private int heartbeatInterval;

	/**
	 * @param seconds -- seconds between automatic heartbeats, 0 for none
	 */
	public void setHeartbeatInterval(int seconds) {
		heartbeatInterval = seconds;
	}

	/**
	 * Asks the licence server to confirm the license.
	 * 
	 * @return the server's status: always REFUSED
	 */
	public int sendHeartbeat() {
		return REFUSED;
	}
}
