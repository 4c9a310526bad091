/*
 * Stand-in for the FLEXlm client library's vendor data, which is not served by
 * a package registry: the members that the project's vendor infos override.
 */
package com.macrovision.flexlm;

import java.security.PublicKey;

public abstract class VendorInfo {

	public abstract String getVendorName();

	public abstract PublicKey getPublicKey(int algo);

	public abstract int[] getEncryptionSeeds();

	public abstract int[] getVendorKeys();

	public abstract int[] getCroKeys();

	public abstract int getDefaultStrength();
}
