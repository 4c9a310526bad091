package com.tormevo.sanctuary.c8;

/**
 * A licensing error that always ends the launcher.
 */
public class FatalSanctException extends SanctException {

	public FatalSanctException(String message) {
		super(message);
		isFatal = true;
	}
}
