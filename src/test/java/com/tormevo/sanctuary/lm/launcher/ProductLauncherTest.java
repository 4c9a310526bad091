/*
 * Tests ProductLauncher's start-up in two ways. In the first, LicenseManagerLauncher runs in a
 * child headless JVM, and the test checks its exit status and captured output against cglm.ini
 * files written into temporary folders. In the second, the private loadSettings is called by
 * reflection on a ConsoleLauncher and its private fields are read back. The
 * tormevo.executable.path property names a cglm file, and the config file is expected to be
 * cglm.ini in the same directory. The reflective helper clears that property afterwards so no
 * other test sees it.
 */
package com.tormevo.sanctuary.lm.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tormevo.sanctuary.c8.JarNotaryTest;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The start: mode choice, settings from cglm.ini and the library check.
 */
public class ProductLauncherTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Exit status and the full stdout and stderr text of one child run.
	 */
	private static class Result {
		int status;
		String out;
		String err;
	}

	/**
	 * Runs the launcher in its own headless JVM, in the given working directory.
	 */
	private Result launch(File workDir, String executablePath, String... args) throws Exception {
		List<String> command = new ArrayList<String>();
		// Uses the java binary of the JDK running the test.
		command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
		command.add("-Djava.awt.headless=true");
		// The property is left out when null, as the first test does to start with no config at
		// all.
		if (executablePath != null) {
			command.add("-Dtormevo.executable.path=" + executablePath);
		}
		command.add("-cp");
		// The classpath is only the location LicenseManagerLauncher was loaded from. The child JVM
		// therefore does not see the test's other classpath entries, such as the jar written into
		// the config folder.
		command.add(new File(LicenseManagerLauncher.class.getProtectionDomain().getCodeSource()
				.getLocation().toURI()).getPath());
		command.add(LicenseManagerLauncher.class.getName());
		command.addAll(Arrays.asList(args));
		// Output goes to files rather than pipes, so the child cannot block on a full pipe while
		// waitFor waits. Both files are rewritten by every launch and read right after it.
		File out = new File(folder.getRoot(), "out.txt");
		File err = new File(folder.getRoot(), "err.txt");
		Process process = new ProcessBuilder(command).directory(workDir)
				.redirectOutput(out).redirectError(err).start();
		Result result = new Result();
		// Blocks with no timeout until the child exits.
		result.status = process.waitFor();
		// Decoded with the default charset, assuming the child JVM on the same machine writes with
		// the same default.
		result.out = new String(java.nio.file.Files.readAllBytes(out.toPath()), Charset.defaultCharset());
		result.err = new String(java.nio.file.Files.readAllBytes(err.toPath()), Charset.defaultCharset());
		return result;
	}

	/**
	 * Each call makes a new folder, so configs from different calls never share a directory; each
	 * line ends in "\n".
	 */
	private File writeConfig(String... lines) throws IOException {
		File dir = folder.newFolder();
		FileWriter w = new FileWriter(new File(dir, "cglm.ini"));
		for (String line : lines) {
			w.write(line + "\n");
		}
		w.close();
		return dir;
	}

	@Test
	public void guiIsTheDefaultModeAndAMissingConfigEndsWithStatusOne() throws Exception {
		// Messages are looked up from the bundle so the checks follow its wording.
		String missing = Messages.getString("ErrorMissingConfig");

		// the GUI shows the message in a dialog, which a headless JVM cannot open
		Result gui = launch(folder.getRoot(), null);
		// The exit status of the GUI run is not checked: the missing-config message reaches stdout
		// and the dialog attempt leaves a HeadlessException on stderr.
		assertTrue(gui.out, gui.out.contains(missing));
		assertTrue(gui.err, gui.err.contains("HeadlessException"));

		// -i is given twice and the console outcome is expected, so the later value must win.
		Result console = launch(folder.getRoot(), null, "-i", "gui", "-i", "console");
		assertEquals(1, console.status);
		assertTrue(console.out, console.out.contains(missing));
		assertFalse(console.err, console.err.contains("HeadlessException"));
	}

	@Test
	public void aGoodConfigStopsAtTheLibraryCheck() throws Exception {
		// A complete config; the cglm executable named beside it need not exist, since only its
		// directory is used.
		File dir = writeConfig("ROOTDIR=" + folder.getRoot(), "PRODUCTID=1", "SKUID=2");
		String executable = new File(dir, "cglm").getPath();

		// No lmlauncher.jar exists in the folder yet, so the library check reports the library as
		// missing.
		Result missing = launch(dir, executable, "-i", "console");
		assertEquals(1, missing.status);
		assertTrue(missing.err, missing.err.contains(Messages.getString("ErrorMissingLibrary")));

		// A jar holding a SlipManager.class entry is present now, yet the launcher still rejects
		// it as invalid.
		JarNotaryTest.writeJar(new File(dir, "lmlauncher.jar"),
				"com/tormevo/sanctuary/lm/mgr/SlipManager.class");
		Result invalid = launch(dir, executable, "-i", "console");
		assertEquals(1, invalid.status);
		assertTrue(invalid.err, invalid.err.contains(Messages.getString("ErrorInvalidLibrary")));
	}

	/**
	 * Looks the field up on ProductLauncher itself, so it reads private fields of subclass
	 * instances such as ConsoleLauncher.
	 */
	private static Object field(Object target, String name) throws Exception {
		Field field = ProductLauncher.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(target);
	}

	/**
	 * Invokes the private loadSettings on a fresh ConsoleLauncher. The property is cleared in
	 * finally, so a failing load does not leak it. Failures arrive wrapped in
	 * InvocationTargetException.
	 */
	private ConsoleLauncher loadSettings(File configDir) throws Exception {
		ConsoleLauncher launcher = new ConsoleLauncher();
		String property = "tormevo.executable.path";
		System.setProperty(property, new File(configDir, "cglm").getPath());
		try {
			Method load = ProductLauncher.class.getDeclaredMethod("loadSettings");
			load.setAccessible(true);
			load.invoke(launcher);
		} finally {
			System.clearProperty(property);
		}
		return launcher;
	}

	@Test
	public void settingsAreTrimmedAndTheNodeIdIsTakenForLockTypeSix() throws Exception {
		// Lower-case keys, spaces around "=" and padded values are all expected to be accepted.
		// The license directory is expected to be ROOTDIR plus "license".
		File dir = writeConfig(" rootdir = /opt/lic ", "LOCKTYPE = 2", "PRODUCTID= 12", "SKUID =3");
		ConsoleLauncher launcher = loadSettings(dir);

		assertEquals(new File(dir, "cglm.ini"), field(launcher, "configFile"));
		assertEquals(new File("/opt/lic/license"), field(launcher, "licenseDir"));
		assertEquals(2, field(launcher, "lockType"));
		// With LOCKTYPE 2, no node id is fetched.
		assertNull(field(launcher, "nodeId"));
		assertEquals(12, launcher.productId);
		assertEquals(3, launcher.skuId);

		// A non-numeric LOCKTYPE falls back to 6, which does fetch a node id. Without ROOTDIR,
		// licenseDir stays null.
		launcher = loadSettings(writeConfig("LOCKTYPE=x"));
		assertEquals(6, field(launcher, "lockType"));
		assertNotNull(field(launcher, "nodeId"));
		assertNull(field(launcher, "licenseDir"));
	}
}
