package com.tormevo.sanctuary.lm.launcher;

import com.tormevo.sanctuary.c8.FatalSanctException;
import com.tormevo.sanctuary.c8.JarNotary;
import com.tormevo.sanctuary.c8.SanctException;
import com.tormevo.sanctuary.c8.SanctLicenseManager;
import com.tormevo.sanctuary.c8.SanctWarning;
import com.tormevo.sanctuary.lm.mgr.SlipManager;

import interbase.installer.ibNodeid;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.URL;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * This is the base class used to invoke the specific license manager for a
 * particular product. A single instance of the offspring is instantiated within
 * the launcher and provides the necessary logic for performing license manager
 * operations. Subclasses currently exist for giving users a GUI interface or
 * console menus for managing licenses.
 * 
 */
public abstract class ProductLauncher {

	/**
	 * These message fields are read from the bundle when the class initializes.
	 */
	protected static final String productTitle = Messages
			.getString("BorlandProductLicensing"); //$NON-NLS-1$

	protected static final String errorTitle = Messages.getString("LicenseError"); //$NON-NLS-1$

	/* License manager instance */
	protected SanctLicenseManager licenseManager;

	protected int productId;

	protected int skuId;

	// path of the executable; cglm.ini is read from its directory
	private static final String EXECUTABLE_PATH_PROPERTY = "tormevo.executable.path"; //$NON-NLS-1$

	private static final String KEY_VALUE_SEPARATOR = "="; //$NON-NLS-1$

	private static final String LICENSE_DIR_NAME = "license"; //$NON-NLS-1$

	private static final String CONFIG_FILE_NAME = "cglm.ini"; //$NON-NLS-1$

	private static final String INVALID_DIR_MESSAGE = Messages
			.getString("ErrorInvalidDir"); //$NON-NLS-1$

	private static final String MISSING_CONFIG_MESSAGE = Messages
			.getString("ErrorMissingConfig"); //$NON-NLS-1$

	private static final int DEFAULT_LOCK_TYPE = 6;

	private static final int DEFAULT_PRODUCT_ID = 7080;

	// this is only used if SKUID is not set in cglm.ini
	private static final int DEFAULT_SKU_ID = 0;

	/**
	 * Entries are '/'-separated paths inside lmlauncher.jar that JarNotary.verify must accept
	 * before a license manager is created.
	 */
	private static final HashSet FATAL_CHECK_FILES;
	// List of files whose signatures should be checked prior to trusting
	static {
		FATAL_CHECK_FILES = new HashSet();
		FATAL_CHECK_FILES
				.add("com/tormevo/sanctuary/el/HeartbeatLicense.class");
		FATAL_CHECK_FILES
				.add("com/tormevo/sanctuary/el/HeartbeatThread.class");
		FATAL_CHECK_FILES.add("com/tormevo/sanctuary/el/LicenseFactory.class");
		FATAL_CHECK_FILES.add("com/tormevo/sanctuary/el/SanctHandler.class");
		FATAL_CHECK_FILES
				.add("com/tormevo/sanctuary/lm/mgr/OrderedProductInfo.class");
		FATAL_CHECK_FILES
				.add("com/tormevo/sanctuary/lm/mgr/SignedSlip.class");
		FATAL_CHECK_FILES
				.add("com/tormevo/sanctuary/lm/mgr/SlipManager.class");
		FATAL_CHECK_FILES
				.add("com/tormevo/sanctuary/lm/util/WinRegistryUtil.class");
		FATAL_CHECK_FILES.add("os/win32/x86/sanctutillib.dll");
	}

	private File configFile;

	private File initDir;

	private File rootDir;

	// this is the location of license files
	private File licenseDir;

	private int lockType;

	private String nodeId;

	/**
	 * Locates cglm.ini in the directory of the executable.
	 */
	private File locateConfigFile() throws SanctException {
		String path = System.getProperty(EXECUTABLE_PATH_PROPERTY);
		if (path == null) {
			throw new SanctException(MISSING_CONFIG_MESSAGE);
		}
		int nameIndex = path.lastIndexOf(File.separatorChar);
		if (nameIndex == -1) {
			throw new SanctException(INVALID_DIR_MESSAGE);
		}
		String dirName = path.substring(0, nameIndex);
		return new File(dirName, CONFIG_FILE_NAME);
	}

	private Properties readConfig(File configFile) throws SanctException {
		Properties p = new Properties();

		try {
			BufferedReader r = new BufferedReader(new FileReader(configFile));
			try {
				String line = null;
				while ((line = r.readLine()) != null) {
					if (line.indexOf(KEY_VALUE_SEPARATOR) >= 0) {
						// Splits on the first '=' only. "rootdir = C:\a=b" gives key "ROOTDIR" and
						// value "C:\a=b": keys are trimmed and upper-cased, values are trimmed.
						// A later duplicate key overwrites an earlier one.
						String[] elements = line.split(KEY_VALUE_SEPARATOR, 2);
						if (elements != null && elements.length == 2) {
							p.put(elements[0].trim().toUpperCase(), elements[1].trim());
						}
					}
				}
			} finally {
				if (r != null) {
					r.close();
				}
			}
		} catch (IOException e) {
			// Only the message is kept. A missing file surfaces as the FileNotFoundException text.
			throw new SanctException(e.getMessage());
		}
		return p;
	}

	private void loadSettings() {
		try {
			configFile = locateConfigFile();

			Properties settings = readConfig(configFile);

			String rootDir = (String) settings.get("ROOTDIR"); //$NON-NLS-1$
			String lockType = (String) settings.get("LOCKTYPE"); //$NON-NLS-1$
			String productId = (String) settings.get("PRODUCTID"); //$NON-NLS-1$
			String skuId = (String) settings.get("SKUID"); //$NON-NLS-1$

			// Without ROOTDIR, both rootDir and licenseDir stay null and are passed to init that
			// way.
			if (rootDir != null && !"".equals(rootDir)) { //$NON-NLS-1$
				this.rootDir = new File(rootDir);

				this.licenseDir = new File(this.rootDir, LICENSE_DIR_NAME);
			}

			this.lockType = ValueParser.parseIntOrDefault(lockType,
					DEFAULT_LOCK_TYPE);

			// The node id is fetched only for the default lock type, which includes a missing or
			// unparsable LOCKTYPE.
			if (this.lockType == DEFAULT_LOCK_TYPE) {
				nodeId = new ibNodeid().get_node_id();
			}

			this.productId = ValueParser.parseIntOrDefault(productId,
					DEFAULT_PRODUCT_ID);

			this.skuId = ValueParser.parseIntOrDefault(skuId, DEFAULT_SKU_ID);

		} catch (SanctException e) {
			// Any config error is shown and ends the process with status 1, before a license
			// manager exists.
			showMessage(e.getMessage());
			System.exit(1);
		}
	}

	/**
	 * Look for the file in two places, either in a specified folder or in the
	 * java.class.path system property.
	 */
	private String findFile(File folder, String file) {

		// A null folder resolves the name against the working directory.
		File file2find = new File(folder, file);

		if (file2find.exists() && file2find.isFile()) {
			return file2find.getAbsolutePath();
		}

		String classPath = System.getProperty("java.class.path"); //$NON-NLS-1$
		StringTokenizer tokens = new StringTokenizer(classPath,
				File.pathSeparator);
		while (tokens.hasMoreTokens()) {
			String token = tokens.nextToken();
			// An entry matches only on a whole file name after a separator. "xlmlauncher.jar" does
			// not match, and neither does a bare "lmlauncher.jar" entry.
			if (token.endsWith(File.separator + file)
					&& new File(token).isFile()) {
				return token;
			}
		}

		return null;
	}

	/**
	 * Verifies the signatures of lmlauncher.jar and creates the license
	 * manager.
	 */
	private SanctLicenseManager createLicenseManager() throws SanctException {

		try {

			String managerPath = findFile(null, "lmlauncher.jar"); //$NON-NLS-1$

			if (managerPath == null) {
				throw new SanctException(
						Messages.getString("ErrorMissingLibrary")); //$NON-NLS-1$
			}

			File managerFile = new File(managerPath);
			URL managerURL = managerFile.toURL();

			// Check lmlauncher.jar signatures
			if (!JarNotary.verify(managerURL, FATAL_CHECK_FILES)) {
				throw new SanctException(
						Messages.getString("ErrorInvalidLibrary")); //$NON-NLS-1$
			}

		} catch (Exception e) {
			// Reduce any error to a sanct exception
			SanctException se = new SanctException(e.getMessage());
			se.isFatal = true;
			throw se;
		}

		// Reached only after lmlauncher.jar has been verified against FATAL_CHECK_FILES.
		return new SlipManager();
	}

	/**
	 * Warnings at or above atOrAboveLevel are acted on. In fatal mode the first such warning is
	 * thrown; otherwise its message goes to stderr, preferring the attached exception's message.
	 */
	private void reportWarnings(int atOrAboveLevel, boolean fatal)
			throws SanctException {
		List warnings = licenseManager.getWarnings();
		if (warnings != null && warnings.size() > 0) {
			for (int i = 0; i < warnings.size(); i++) {
				SanctWarning warning = (SanctWarning) warnings.get(i);
				if (warning.getWarningLevel() >= atOrAboveLevel) {
					// synch runs once per qualifying warning, before it is thrown or printed.
					licenseManager.synch();
					if (fatal) {
						SanctException e = warning.getException();
						if (e == null) {
							e = new SanctException(warning.getMessage());
						}
						e.isFatal = true;
						throw e;
					} else {
						SanctException e = warning.getException();
						String message = warning.getMessage();
						if (e != null) {
							message = e.getMessage();
						}
						if (message != null) {
							System.err.println(message);
						}
					}
				}
			}
		}
	}

	public void initLicense() {

		// loadSettings ends the process on config errors, so everything below runs with settings
		// loaded.
		loadSettings();

		try {

			licenseManager = createLicenseManager();

			licenseManager.useStrongFileLocking(false);

			// A non-empty node id takes precedence over lockType. It is only set when the default
			// lock type is in use.
			if (nodeId != null && !"".equals(nodeId)) { //$NON-NLS-1$
				licenseManager
						.init(initDir, rootDir, licenseDir, configFile, nodeId);
			} else {
				licenseManager.init(initDir, rootDir, licenseDir, configFile,
						lockType);
			}

			licenseManager.load();

			// Level 2 and above are only printed here; with fatal false this call never throws.
			reportWarnings(2, false);

		}
		catch (Exception e) {

			String errMsg = e.getMessage();
			// Falls back to toString, so an exception with no message still prints its class name.
			if (errMsg == null || errMsg.length() == 0) {
				errMsg = e.toString();
			}

			System.err.println(errMsg);

			// FatalSanctException prints the shutdown message and exits with its own code. Other
			// fatal SanctExceptions exit with their code silently. Anything else returns normally,
			// so runLauncher still runs.
			if (e instanceof FatalSanctException) {
				int exitVal = ((FatalSanctException) e).getCode();
				System.err.println(Messages.getString("ErrorShutdown")); //$NON-NLS-1$
				System.exit(exitVal);
			} else if (e instanceof SanctException
					&& ((SanctException) e).isFatal()) {
				System.exit(((SanctException) e).getCode());
			}
		}
	}

	/**
	 * Shows a message to the user.
	 */
	protected abstract void showMessage(String message);

	/**
	 * Activates the current launcher.
	 * 
	 */
	public abstract void runLauncher();

}
