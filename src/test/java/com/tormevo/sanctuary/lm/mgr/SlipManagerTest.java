/*
 * Tests SlipManager's init and load. Init without a license directory throws a
 * FatalSanctException. A slip that cannot be read becomes a single level-2 warning naming its
 * file, while the readable slip in the same directory still loads as a product and a registered
 * serial.
 */
package com.tormevo.sanctuary.lm.mgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.tormevo.sanctuary.c8.FatalSanctException;
import com.tormevo.sanctuary.c8.SanctWarning;

import java.io.File;
import java.io.FileWriter;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SlipManagerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void initNeedsALicenseDirectoryAndAnUnreadableSlipIsAWarning() throws Exception {
		SlipManager manager = new SlipManager();
		try {
			manager.init(null, null, null, null, 6);
			fail("a missing license directory is fatal");
		} catch (FatalSanctException e) {
			assertTrue(e.isFatal());
		}

		File dir = folder.newFolder("license");
		// A directory named like a slip is picked up as a slip but cannot be read as a file.
		new File(dir, "a.slip").mkdir();
		FileWriter w = new FileWriter(new File(dir, "b.slip"));
		// A minimal slip: product id, label and serial number only.
		w.write("productid=7\nproductid_label=Editor\nserialno=S-1\n");
		w.close();
		// The same manager is initialised again after the failed init, now with the directory.
		manager.init(null, null, dir, null, 6);
		manager.load();

		List warnings = manager.getWarnings();
		assertEquals(1, warnings.size());
		SanctWarning warning = (SanctWarning) warnings.get(0);
		assertEquals(2, warning.getWarningLevel());
		assertTrue(warning.getMessage(), warning.getMessage().contains("a.slip"));
		// Loading goes on past the unreadable slip, leaving exactly one product.
		assertEquals(1, manager.getProductInfoSet().length);
		assertEquals("S-1", manager.getRegisteredSerialSet()[0].getSerial());
	}
}
