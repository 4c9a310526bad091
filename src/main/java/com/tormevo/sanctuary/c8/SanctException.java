package com.tormevo.sanctuary.c8;

/**
 * A licensing error. A fatal one ends the launcher with its code.
 */
public class SanctException extends Exception {

	public boolean isFatal;

	public SanctException(String message) {
		super(message);
	}

	public boolean isFatal() {
		return isFatal;
	}

	/**
	 * @return the exit status for this error
	 */
	public int getCode() {
		return 1;
	}
}
