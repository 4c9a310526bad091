package com.tormevo.sanctuary.c8;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Iterator;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Checks that the listed entries of a jar are signed.
 */
public class JarNotary {

	/**
	 * Opens the jar with verification and reads every listed entry that it
	 * holds, so that a tampered entry throws a SecurityException.
	 * 
	 * @return true when the jar holds at least one of the entries and each one
	 *         it holds carries code signers
	 */
	public static boolean verify(URL jarURL, Set entryNames) throws IOException {
		JarFile jar = new JarFile(jarURL.getFile(), true);
		try {
			boolean found = false;
			byte[] buffer = new byte[8192];
			for (Iterator iter = entryNames.iterator(); iter.hasNext();) {
				JarEntry entry = jar.getJarEntry((String) iter.next());
				if (entry == null) {
					continue;
				}
				InputStream in = jar.getInputStream(entry);
				try {
					while (in.read(buffer) != -1) {
						// the signature is checked as the entry is read through
					}
				} finally {
					in.close();
				}
				if (entry.getCodeSigners() == null) {
					return false;
				}
				found = true;
			}
			return found;
		} finally {
			jar.close();
		}
	}
}
