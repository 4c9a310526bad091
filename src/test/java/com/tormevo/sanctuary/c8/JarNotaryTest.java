package com.tormevo.sanctuary.c8;

import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JarNotaryTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Writes an unsigned jar holding the named classes of the build.
	 */
	public static File writeJar(File jar, String... entries) throws IOException {
		JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
		try {
			for (String entry : entries) {
				out.putNextEntry(new ZipEntry(entry));
				InputStream in = JarNotaryTest.class.getClassLoader().getResourceAsStream(entry);
				try {
					in.transferTo(out);
				} finally {
					in.close();
				}
			}
		} finally {
			out.close();
		}
		return jar;
	}

	@Test
	public void refusesUnsignedEntriesAndAJarWithoutTheListedEntries() throws Exception {
		String listed = "com/tormevo/sanctuary/lm/mgr/SlipManager.class";
		File unsigned = writeJar(folder.newFile("unsigned.jar"), listed);
		File other = writeJar(folder.newFile("other.jar"), "com/tormevo/sanctuary/c8/JarNotary.class");

		assertFalse(JarNotary.verify(unsigned.toURI().toURL(), Collections.singleton(listed)));
		assertFalse(JarNotary.verify(other.toURI().toURL(), Collections.singleton(listed)));
	}
}
