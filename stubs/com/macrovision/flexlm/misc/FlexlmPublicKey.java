/*
 * Stand-in for the FLEXlm client library's vendor public key, which is not
 * served by a package registry: the vendor name and the key given in hex,
 * whose encoded form is the key's bytes.
 */
package com.macrovision.flexlm.misc;

import java.security.PublicKey;

public class FlexlmPublicKey implements PublicKey {

	private String vendorName;

	private byte[] key;

	public FlexlmPublicKey(String vendorName, String hexKey) {
		this.vendorName = vendorName;
		key = new byte[hexKey.length() / 2];
		for (int i = 0; i < key.length; i++) {
			key[i] = (byte) Integer.parseInt(hexKey.substring(2 * i, 2 * i + 2), 16);
		}
	}

	public String getAlgorithm() {
		return "FLEXlm";
	}

	public String getFormat() {
		return "RAW";
	}

	public byte[] getEncoded() {
		return key.clone();
	}
}
