package com.tormevo.sanctuary.c8;

/**
 * A license taken from an enterprise (network) license server.
 */
public interface NetworkedLicense {

	/**
	 * @return the borrowing time left, in milliseconds
	 */
	long getBorrowingLeft();

	/**
	 * @return zero when the license is valid
	 */
	int getErrorCode();

	String getCoUserName();

	String getLicenseId();

	int getBorrowingType();

	long getBorrowingLimit();
}
