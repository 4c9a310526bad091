/*
 * Stand-in for the FLEXlm client library's connection data, which is not
 * served by a package registry: the members that LicenseConnection overrides.
 */
package com.macrovision.flexlm;

public abstract class ConnectionDataAdapter {

	public abstract String getUsername();

	public abstract String getHostname();

	public abstract String getDisplay();

	public abstract int getServerTimeout();

	public abstract void initHeartbeat(Heartbeat heartbeat) throws FlexlmException;
}
