package com.tormevo.sanctuary.c8;

/**
 * A serial number that one or more products are licensed under.
 */
public interface SerialNumber {

	String getSerial();
}
