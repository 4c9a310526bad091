/*
 * Stand-in for the FLEXlm client library's heartbeat listener, which is not
 * served by a package registry.
 */
package com.macrovision.flexlm;

public interface HeartbeatListener {

	void reconnectAttempted(HeartbeatEvent e);

	void reconnectSucceeded(HeartbeatEvent e);

	void reconnectFailed(HeartbeatEvent e);
}
