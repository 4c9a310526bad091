package com.tormevo.sanctuary.el.flexlm;

import com.macrovision.flexlm.ConnectionDataAdapter;
import com.macrovision.flexlm.FlexlmException;
import com.macrovision.flexlm.Heartbeat;
import com.macrovision.flexlm.HeartbeatEvent;
import com.macrovision.flexlm.HeartbeatListener;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Supplies the user and host to the FlexLM connection and keeps the heartbeat it is handed.
 * Reconnect events are ignored.
 */
class LicenseConnection extends ConnectionDataAdapter implements
		HeartbeatListener {

	private String username, hostname;
	private Heartbeat heartbeat;

	public LicenseConnection(String username, String hostname) {

		this.username = username;
		this.hostname = hostname;

	}

	@Override
	public String getUsername() {
		return username;
	}

	@Override
	public String getHostname() {
		// A null hostname falls back to the local host name. If the local host cannot be resolved,
		// null is returned.
		if (hostname != null) {
			return hostname;
		} else {
			InetAddress ia = null;
			try {
				ia = InetAddress.getLocalHost();
			} catch (UnknownHostException e) {
				ia = null;
			}
			return (ia != null) ? ia.getHostName() : null;
		}
	}

	@Override
	public String getDisplay() {
		return "JavaDisplay"; //$NON-NLS-1$
	}

	@Override
	public int getServerTimeout() {
		return 20;
	}

	/**
	 * sendHeartbeat uses the instance stored here, so it must not be called before initHeartbeat.
	 */
	@Override
	public void initHeartbeat(Heartbeat heartbeat) throws FlexlmException {
		// keep a pointer to the heartbeat instance
		this.heartbeat = heartbeat;
		// turn off license heartbeat
		this.heartbeat.setHeartbeatInterval(0);
	}

	// -- HeartbeatListener methods --
	public void reconnectAttempted(HeartbeatEvent e) {
		// not needed
	}

	public void reconnectSucceeded(HeartbeatEvent e) {
		// not needed
	}

	public void reconnectFailed(HeartbeatEvent e) {
		// not needed
	}

	// --------------------------------------------------------------------------------------

	/**
	 * Send the license heartbeat
	 * 
	 * @return status from sending the license heartbeat
	 */
	public int sendHeartbeat() {
		// Throws NullPointerException if initHeartbeat has not run yet.
		return heartbeat.sendHeartbeat();
	}

}
