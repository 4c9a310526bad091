/*
 * Stand-in for the vendor's registration server, which cannot be reached from
 * here. It always refuses.
 */
package com.tormevo.sanctuary.reg;

import java.io.IOException;

public class RegistrationServer {

	/**
	 * Sends a registration request. The stand-in refuses every request.
	 */
	public static void register(String serial, int productId, int skuId,
			String nodeId) throws IOException {
		throw new IOException("the registration server refused the request for serial "
				+ serial);
	}
}
