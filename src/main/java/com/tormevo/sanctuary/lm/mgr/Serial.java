package com.tormevo.sanctuary.lm.mgr;

import com.tormevo.sanctuary.c8.SerialNumber;

/**
 * A serial number built from its string.
 */
public class Serial implements SerialNumber {

	private String serial;

	public Serial(String serial) {
		this.serial = serial;
	}

	public String getSerial() {
		return serial;
	}
}
