package com.tormevo.sanctuary.el.flexlm;

import com.macrovision.flexlm.FlexlmConstants;
import com.macrovision.flexlm.FlexlmException;
import com.macrovision.flexlm.VendorInfo;
import com.macrovision.flexlm.misc.FlexlmPublicKey;

import java.security.PublicKey;

/**
 * VendorInfo for FlexLM access.
 * 
 */
public class CurrentVendorInfo extends VendorInfo implements FlexlmConstants {

	public CurrentVendorInfo() throws FlexlmException {
	}

	/**
	 * The vendor name is also passed into every public key built in getPublicKey.
	 */
	@Override
	public String getVendorName() {
		return "embtcdgr"; //$NON-NLS-1$
	}

	/**
	 * Returns the public key for the given algorithm, or null when no key is
	 * provided for it.
	 */
	@Override
	public PublicKey getPublicKey(int algo) {
		// Algorithms 2, 3 and 4 each get their own key built under the vendor name. Any other
		// value returns null.
		switch (algo) {
		case 4:
			return new FlexlmPublicKey(getVendorName(),
					"68CD94A985AC48CA9309B0F7F53A07E1FBF867296F2DB2128BE17F48601048"); //$NON-NLS-1$
		case 3:
			return new FlexlmPublicKey(getVendorName(),
					"679411CFE6DBEC01437122EE860F2DE96E09B2788E1A"); //$NON-NLS-1$
		case 2:
			return new FlexlmPublicKey(getVendorName(),
					"6894D95569176BE005C812A08A96464B"); //$NON-NLS-1$
		}
	
		// Algorithm is not supported
		return null;
	}

	@Override
	public int[] getEncryptionSeeds() {
		// Specify the seed that the vendor used to encrypt the vendor code.
		return new int[] { 0, 0, };
	}

	@Override
	public int[] getVendorKeys() {
		return new int[] { 0, 0, 0, 0, };
	}

	/**
	 * @see FlexlmConstants#USE_CRO
	 */
	@Override
	public int[] getCroKeys() {
		return new int[] { 0, 0, };
	}

	/**
	 * @see VendorInfo#getDefaultStrength()
	 */
	@Override
	public int getDefaultStrength() {
		// Kept at a value that getPublicKey has a key for (2 to 4).
		return 4;
	}

}
