package com.tormevo.sanctuary.c8;

/**
 * The user's preferences for license update checks, handed in by the caller.
 */
public interface ILicenseUpdatePreferences {

	/**
	 * @return epoch time in milliseconds of the last update check, zero when none
	 */
	long getLastUpdate();

	/**
	 * @return the interval between update checks, in milliseconds
	 */
	long getUpdateLicenseCheckInterval();
}
