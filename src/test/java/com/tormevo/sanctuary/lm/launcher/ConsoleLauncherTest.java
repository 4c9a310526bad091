package com.tormevo.sanctuary.lm.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tormevo.sanctuary.c8.Product;
import com.tormevo.sanctuary.lm.launcher.LicenseDir.LineInput;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Locale;
import java.util.Properties;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The console menu, run behind the library check on slips of the test's own.
 */
public class ConsoleLauncherTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private LicenseDir licenseDir;

	@Before
	public void writeSlips() throws Exception {
		licenseDir = new LicenseDir(folder.newFolder("license")).withStandardSlips();
	}

	private String run(LineInput input) throws Exception {
		ConsoleLauncher launcher = new ConsoleLauncher();
		launcher.licenseManager = licenseDir.load();
		launcher.productId = 5120302;
		launcher.skuId = 234302;

		InputStream in = System.in;
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setIn(input);
		System.setOut(new PrintStream(buffer, true));
		try {
			launcher.runLauncher();
		} finally {
			System.setIn(in);
			System.setOut(out);
		}
		return buffer.toString();
	}

	@Test
	public void listShowsEveryGroupAndOpensDetails() throws Exception {
		// list, open the registered product (third leaf), continue, quit the list, quit
		String output = run(new LineInput("1", "3", "", "6", "5"));

		assertTrue(output, output.contains("*** Unlicensed products"));
		assertTrue(output, output.contains("[1] TempEdit Trial (expired)"));
		assertTrue(output, output.contains("*** Unregistered serial numbers"));
		assertTrue(output, output.contains("[2] TMP-1"));
		assertTrue(output, output.contains("*** Product Studio Pro"));
		assertTrue(output, output.contains(
				"*** Concurrent Network Product License - nettool_team_5 (1.5 hours checked out)"));
		assertTrue(output, output.contains("*** Add-on licenses"));
		assertTrue(output, output.contains("[5] Plugin Extra"));
		assertTrue(output, output.contains("Serial number: REG-1\nPlatform: Linux\n"));
		assertTrue(output, output.contains("License term: Permanent\n"));
	}

	@Test
	public void borrowedHoursAreTheLicensesOwnInTheUsersLocale() throws Exception {
		// a FLEXlm network license listed after the borrowed one, in a locale with a decimal comma
		licenseDir.slip("e.slip", "productid", "55", "productid_label", "Flex", "productsku", "5",
				"productsku_label", "Floating", "serialno", "FLX-1", "rndkey", "ke", "termtype", "7",
				"custom.styp", "1", "custom.ltyp", "0");
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		String output;
		try {
			// list, open the borrowed license (fourth leaf), continue, quit the list, quit
			output = run(new LineInput("1", "4", "", "7", "5"));
		} finally {
			Locale.setDefault(locale);
		}

		assertTrue(output, output.contains("nettool_team_5 (1,5 hours checked out)"));
		assertTrue(output, output.contains("Hours left: 1,5\n"));
	}

	@Test
	public void directRegisterTellsAnEmptySerialAndPrintsTheRefusal() throws Exception {
		String output = run(new LineInput("2", "", "", "2", "SER-9", "", "5"));

		assertTrue(output, output.contains("No serial number was given, so nothing was sent."));
		assertTrue(output, output.contains("Registration failed:"));
		assertTrue(output, output.contains("SER-9"));
	}

	@Test
	public void webRegisterShowsNodeIdSerialAndLicenseDirectory() throws Exception {
		String output = run(new LineInput("3", "", "5"));

		assertTrue(output, output.contains("Node id of this machine: NODE-42"));
		assertTrue(output, output.contains("Serial number to register: TMP-1"));
		assertFalse(output, output.contains("Serial number to register: REG-1"));
		assertTrue(output, output.contains(licenseDir.dir.getPath()));
	}

	@Test
	public void saveWritesRecordsThatANewLoadReadsBack() throws Exception {
		// listing counts the days left, which expires the temporary product
		run(new LineInput("1", "6", "4", "5"));

		Properties records = new Properties();
		records.load(new java.io.FileInputStream(new File(licenseDir.dir, "records.properties")));
		assertEquals("Yes", records.getProperty("ka.expired"));

		Product temp = licenseDir.load().getProductInfoSet("TMP-1")[0];
		assertEquals("Yes", temp.getCustomAttributeValue("xprd"));
	}

	@Test
	public void quitEndsTheMenu() throws Exception {
		LineInput input = new LineInput("5", "1");
		String output = run(input);

		assertTrue(input.hasUnread());
		assertFalse(output, output.contains("\nList licenses\n"));
	}
}
