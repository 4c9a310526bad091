/*
 * Stand-in for the FLEXlm client library's heartbeat event, which is not
 * served by a package registry.
 */
package com.macrovision.flexlm;

public class HeartbeatEvent {
}
