package com.tormevo.sanctuary.lm.mgr;

import com.tormevo.sanctuary.c8.NetworkedLicense;
import com.tormevo.sanctuary.util.Transformer;

import java.util.Map;

/**
 * The borrow record of a network license that this machine holds while
 * offline. It is also that license, whose borrowing time left is its
 * product's.
 */
public class Borrower implements NetworkedLicense {

	private OrderedProductInfo productInfo;

	private long borrowMillis;

	private long firstUsed;

	private long lastUsed;

	private String coUserName;

	private String licenseId;

	private int borrowingType;

	private long borrowingLimit;

	/**
	 * @param attrs -- the borrow attributes of a slip, the "borrow." prefix
	 *            dropped
	 */
	public Borrower(OrderedProductInfo productInfo, Map attrs) {
		this.productInfo = productInfo;
		borrowMillis = Transformer.parseLong((String) attrs.get("millis")); //$NON-NLS-1$
		firstUsed = Transformer.parseLong((String) attrs.get("firstused")); //$NON-NLS-1$
		lastUsed = Transformer.parseLong((String) attrs.get("lastused")); //$NON-NLS-1$
		coUserName = (String) attrs.get("couser"); //$NON-NLS-1$
		licenseId = (String) attrs.get("licenseid"); //$NON-NLS-1$
		borrowingType = Transformer.parseInt((String) attrs.get("type")); //$NON-NLS-1$
		borrowingLimit = Transformer.parseLong((String) attrs.get("limit")); //$NON-NLS-1$
	}

	public long getBorrowMillis() {
		return borrowMillis;
	}

	public long getFirstUsed() {
		return firstUsed;
	}

	public void setFirstUsed(long firstUsed) {
		this.firstUsed = firstUsed;
	}

	public long getLastUsed() {
		return lastUsed;
	}

	public void setLastUsed(long lastUsed) {
		this.lastUsed = lastUsed;
	}

	public long getBorrowingLeft() {
		return productInfo.getBorrowedMillisLeft();
	}

	public int getErrorCode() {
		return 0;
	}

	public String getCoUserName() {
		return coUserName;
	}

	public void setCoUserName(String coUserName) {
		this.coUserName = coUserName;
	}

	public String getLicenseId() {
		return licenseId;
	}

	public void setLicenseId(String licenseId) {
		this.licenseId = licenseId;
	}

	public int getBorrowingType() {
		return borrowingType;
	}

	public void setBorrowingType(int borrowingType) {
		this.borrowingType = borrowingType;
	}

	public long getBorrowingLimit() {
		return borrowingLimit;
	}

	public void setBorrowingLimit(long borrowingLimit) {
		this.borrowingLimit = borrowingLimit;
	}
}
