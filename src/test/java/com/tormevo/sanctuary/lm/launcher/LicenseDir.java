/*
 * Writes slips as Properties files into one directory and loads them through a new SlipManager on
 * every call, so each load reflects only what is on disk. Slip dates are computed from the clock
 * when they are written. LineInput is a scripted standard input that gives console prompts one
 * answer per read.
 */
package com.tormevo.sanctuary.lm.launcher;

import com.tormevo.sanctuary.lm.mgr.SlipManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Test helper: a license directory with slips of the test's own, a manager
 * created and loaded as the launcher does behind its library check, and a
 * console input that hands out one line per read, as a terminal does.
 */
class LicenseDir {

	/**
	 * Milliseconds in one day, used to place slip dates relative to the current time.
	 */
	static final long DAY = 86400000L;

	final File dir;

	LicenseDir(File dir) {
		this.dir = dir;
	}

	/**
	 * Writes the standard slips: a temporary exact-date product whose creation
	 * date lies ahead (so it expires when its days are counted), a registered
	 * permanent product, a borrowed network license and an add-on.
	 */
	LicenseDir withStandardSlips() throws IOException {
		// The expiry date is 30 days ahead and custom.crd 10 days ahead. Both are read from the
		// clock at write time, so they can differ by a few milliseconds from times a test computes
		// itself.
		slip("a.slip", "productid", "11", "productid_label", "TempEdit", "productsku", "1",
				"productsku_label", "Trial", "serialno", "TMP-1", "rndkey", "ka", "templicense", "1",
				"termtype", "1", "xpdate", Long.toString(System.currentTimeMillis() + 30 * DAY),
				"custom.crd", Long.toString(System.currentTimeMillis() + 10 * DAY));
		slip("b.slip", "productid", "22", "productid_label", "Studio", "productsku", "2",
				"productsku_label", "Pro", "serialno", "REG-1", "rndkey", "kb", "termtype", "0",
				"termtype_label", "Permanent", "platform_label", "Linux");
		// borrow.millis is two hours and the first use was half an hour ago, leaving about ninety
		// minutes of borrowed time at load.
		slip("c.slip", "productid", "33", "productid_label", "NetTool", "productsku", "3",
				"productsku_label", "Team", "product", "nettool", "sku", "team", "version", "5",
				"serialno", "NET-1", "rndkey", "kc", "termtype", "7", "custom.styp", "0",
				"custom.ltyp", "0", "borrow.millis", Long.toString(2 * 3600000L),
				"borrow.firstused", Long.toString(System.currentTimeMillis() - 1800000L));
		slip("d.slip", "productid", "44", "productid_label", "Plugin", "productsku", "4",
				"productsku_label", "Extra", "serialno", "ADD-1", "rndkey", "kd", "termtype", "0",
				"hostpid", "-5120302", "hostskuid", "-234302", "custom.addon", "1");
		return this;
	}

	/**
	 * keyValues alternates key and value, as in ("serialno", "S-1"). An odd count throws
	 * ArrayIndexOutOfBoundsException, and an existing file of the same name is overwritten.
	 */
	void slip(String name, String... keyValues) throws IOException {
		Properties p = new Properties();
		for (int i = 0; i < keyValues.length; i += 2) {
			p.setProperty(keyValues[i], keyValues[i + 1]);
		}
		// The stream is closed in finally so the file handle is released even when store throws.
		OutputStream out = new FileOutputStream(new File(dir, name));
		try {
			p.store(out, null);
		} finally {
			out.close();
		}
	}

	SlipManager load() throws Exception {
		SlipManager manager = new SlipManager();
		// The directory's parent goes in as the second argument. The node id is fixed, so repeated
		// loads of one directory run with the same node.
		manager.init(null, dir.getParentFile(), dir, null, "NODE-42");
		manager.load();
		return manager;
	}

	/** Hands out one line per read and reports nothing available, as a terminal does. */
	static class LineInput extends InputStream {

		private final String[] lines;

		private int next;

		LineInput(String... lines) {
			this.lines = lines;
		}

		/**
		 * Becomes false once every scripted line has been handed out, letting a test check that
		 * all answers were consumed.
		 */
		boolean hasUnread() {
			return next < lines.length;
		}

		@Override
		public int read() {
			// Single-byte reads are refused, so a reader that relies on them fails instead of
			// getting partial lines.
			throw new UnsupportedOperationException();
		}

		/**
		 * Hands out exactly one whole line plus "\n" per call, whatever len asks for, and -1 after
		 * the last line. The caller's buffer must have room for the whole line from off on; for
		 * example, "yes" fills 4 bytes.
		 */
		@Override
		public int read(byte[] b, int off, int len) {
			if (next >= lines.length) {
				return -1;
			}
			byte[] line = (lines[next++] + "\n").getBytes();
			System.arraycopy(line, 0, b, off, line.length);
			return line.length;
		}
	}
}
