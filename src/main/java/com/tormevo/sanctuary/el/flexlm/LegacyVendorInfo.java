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

public class LegacyVendorInfo extends VendorInfo implements FlexlmConstants {

	public LegacyVendorInfo() throws FlexlmException {
	}

	/**
	 * The vendor name is also passed into every public key built in getPublicKey.
	 */
	@Override
	public String getVendorName() {
		return "borland"; //$NON-NLS-1$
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
					"64D94B25E97ADFD30F10C56F49F054E19DFEA80DD498A2DB7A518D747EA97C"); //$NON-NLS-1$
		case 3:
			return new FlexlmPublicKey(getVendorName(),
					"6594C4B902D4AF2440403DD021D0097C1196709E9C2F"); //$NON-NLS-1$
		case 2:
			return new FlexlmPublicKey(getVendorName(),
					"65913518649863C60FDB6A7100CF5218"); //$NON-NLS-1$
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
