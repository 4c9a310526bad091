package com.tormevo.sanctuary.c8;

/**
 * A problem the license manager met without stopping, with its level and,
 * where there is one, its exception.
 */
public class SanctWarning {

	private int warningLevel;

	private SanctException exception;

	public SanctWarning(int warningLevel, SanctException exception) {
		this.warningLevel = warningLevel;
		this.exception = exception;
	}

	public int getWarningLevel() {
		return warningLevel;
	}

	public SanctException getException() {
		return exception;
	}

	public String getMessage() {
		return exception.getMessage();
	}
}
