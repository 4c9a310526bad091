package com.tormevo.sanctuary.c8;

import java.awt.Frame;
import java.io.File;
import java.util.List;

/**
 * The license manager: loads the licenses of a license directory, lists them,
 * registers them and writes back their records.
 */
public interface SanctLicenseManager {

	void useStrongFileLocking(boolean strong);

	/**
	 * Initializes the manager for a machine identified by its node id.
	 */
	void init(File initDir, File rootDir, File licenseDir, File configFile,
			String nodeId) throws SanctException;

	/**
	 * Initializes the manager for a machine identified by its lock type.
	 */
	void init(File initDir, File rootDir, File licenseDir, File configFile,
			int lockType) throws SanctException;

	void load() throws SanctException;

	/**
	 * @return the SanctWarnings of the last load
	 */
	List getWarnings();

	/**
	 * Writes the license records back to the license directory.
	 */
	void synch() throws SanctException;

	Product[] getProductInfoSet();

	Product[] getProductInfoSet(String serial);

	Product[] getAddOnProductInfoSet(int hostProductId, int hostSkuId,
			boolean changed);

	SerialNumber[] getRegisteredSerialSet();

	SerialNumber[] getUnregisteredSerialSet();

	/**
	 * @return how to register on the web, lines split by '\n'
	 */
	String getTextWizardInstructions(int width);

	void launchTextWizard(int productId, int skuId);

	void launchInfoEditor(int productId, int skuId, Frame frame,
			Class editorClass, String editorName, String editorOptions,
			int filter) throws SanctException;
}
