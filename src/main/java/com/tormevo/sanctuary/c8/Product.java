package com.tormevo.sanctuary.c8;

/**
 * The licensing information of one product, as the license manager hands it
 * to its clients.
 */
public interface Product {

	String getProduct();

	String getSku();

	String getVersion();

	String getProductIdLabel();

	String getSkuLabel();

	String getSerialNo();

	String getPlatformName();

	String getNonCommercialLabel();

	boolean isTrial();

	boolean isTerm();

	boolean isTemporary();

	int getTermTypeId();

	String getTermTypeLabel();

	int getDaysLeft();

	long getBorrowedMillisLeft();

	boolean isEnabled();

	void setEnabled(boolean ok);

	int getLicenseType();

	int getLserverType();

	boolean isBeliseInfo();

	boolean isFlexlmInfo();

	boolean isEnterpriseInfo();

	NetworkedLicense getLicense();

	String getStandardAttributeValue(String key);

	String[] getStandardKeys();

	String getCustomAttributeValue(String key);
}
