package com.tormevo.sanctuary.el.flexlm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.macrovision.flexlm.Heartbeat;
import com.macrovision.flexlm.VendorInfo;

import java.net.InetAddress;

import org.junit.Test;

public class FlexlmAccessTest {

	@Test
	public void vendorInfosGiveAKeyForAlgorithmsTwoToFourOnly() throws Exception {
		VendorInfo[] infos = { new CurrentVendorInfo(), new LegacyVendorInfo() };
		for (VendorInfo info : infos) {
			for (int algo = 2; algo <= 4; algo++) {
				assertNotNull(info.getPublicKey(algo));
			}
			assertNull(info.getPublicKey(1));
			assertNull(info.getPublicKey(5));
			assertNotNull(info.getPublicKey(info.getDefaultStrength()));
		}
		assertArrayEquals(new byte[] { 0x65, (byte) 0x91, 0x35, 0x18, 0x64, (byte) 0x98, 0x63,
				(byte) 0xC6, 0x0F, (byte) 0xDB, 0x6A, 0x71, 0x00, (byte) 0xCF, 0x52, 0x18 },
				new LegacyVendorInfo().getPublicKey(2).getEncoded());
	}

	@Test
	public void connectionFallsBackToTheLocalHostAndTurnsTheHeartbeatOff() throws Exception {
		assertEquals("lichost", new LicenseConnection("ann", "lichost").getHostname());
		LicenseConnection connection = new LicenseConnection("ann", null);
		assertEquals(InetAddress.getLocalHost().getHostName(), connection.getHostname());

		final int[] interval = { -1 };
		Heartbeat heartbeat = new Heartbeat() {
			@Override
			public void setHeartbeatInterval(int seconds) {
				interval[0] = seconds;
			}
		};
		connection.initHeartbeat(heartbeat);
		assertEquals(0, interval[0]);
		assertEquals(heartbeat.sendHeartbeat(), connection.sendHeartbeat());
	}
}
