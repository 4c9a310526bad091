package com.tormevo.sanctuary.lm.mgr;

import com.tormevo.sanctuary.util.Transformer;

import java.util.Properties;

/**
 * The usage record of one license, kept in the records file of the license
 * directory under the license's random key.
 */
public class LicenseRecord {

	private int productId;

	private int skuId;

	private long firstUsed;

	private long lastUsed;

	private long lastUpdateTime;

	private String randomKey;

	private String expiredFlag;

	private OrderedProductInfo productInfo;

	public LicenseRecord(int productId, int skuId, long firstUsed,
			long lastUsed, long lastUpdateTime, String randomKey) {
		this.productId = productId;
		this.skuId = skuId;
		this.firstUsed = firstUsed;
		this.lastUsed = lastUsed;
		this.lastUpdateTime = lastUpdateTime;
		this.randomKey = randomKey;
	}

	/**
	 * @return the record kept under the random key, or null when there is none
	 */
	static LicenseRecord read(Properties records, String randomKey) {
		String prefix = randomKey + '.';
		if (randomKey == null || records.getProperty(prefix + "productid") == null) //$NON-NLS-1$
			return null;

		LicenseRecord record = new LicenseRecord(
				Transformer.parseInt(records.getProperty(prefix + "productid")), //$NON-NLS-1$
				Transformer.parseInt(records.getProperty(prefix + "skuid")), //$NON-NLS-1$
				Transformer.parseLong(records.getProperty(prefix + "firstused")), //$NON-NLS-1$
				Transformer.parseLong(records.getProperty(prefix + "lastused")), //$NON-NLS-1$
				Transformer.parseLong(records.getProperty(prefix + "lastupdate")), //$NON-NLS-1$
				randomKey);
		record.expiredFlag = records.getProperty(prefix + "expired"); //$NON-NLS-1$
		return record;
	}

	/**
	 * Writes this record under its random key, with its product's expired flag.
	 */
	void write(Properties records) {
		String prefix = randomKey + '.';
		records.setProperty(prefix + "productid", Integer.toString(productId)); //$NON-NLS-1$
		records.setProperty(prefix + "skuid", Integer.toString(skuId)); //$NON-NLS-1$
		records.setProperty(prefix + "firstused", Long.toString(firstUsed)); //$NON-NLS-1$
		records.setProperty(prefix + "lastused", Long.toString(lastUsed)); //$NON-NLS-1$
		records.setProperty(prefix + "lastupdate", Long.toString(lastUpdateTime)); //$NON-NLS-1$

		expiredFlag = productInfo.getCustomAttributeValue("xprd"); //$NON-NLS-1$
		if (expiredFlag != null)
			records.setProperty(prefix + "expired", expiredFlag); //$NON-NLS-1$
		else
			records.remove(prefix + "expired"); //$NON-NLS-1$
	}

	public String getRandomKey() {
		return randomKey;
	}

	public String getExpiredFlag() {
		return expiredFlag;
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

	public long getLastUpdateTime() {
		return lastUpdateTime;
	}

	public void setLastUpdateTime(long lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	public void setProductInfo(OrderedProductInfo productInfo) {
		this.productInfo = productInfo;
	}
}
