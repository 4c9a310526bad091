package com.tormevo.sanctuary.lm.mgr;

import com.tormevo.sanctuary.c8.FatalSanctException;
import com.tormevo.sanctuary.c8.Product;
import com.tormevo.sanctuary.c8.SanctException;
import com.tormevo.sanctuary.c8.SanctLicenseManager;
import com.tormevo.sanctuary.c8.SanctWarning;
import com.tormevo.sanctuary.c8.SerialNumber;
import com.tormevo.sanctuary.lm.launcher.Messages;
import com.tormevo.sanctuary.reg.RegistrationServer;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TreeMap;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * The license manager over the slips of a license directory. Each "*.slip"
 * file holds the attributes of one product; "records.properties" holds the
 * license records.
 */
public class SlipManager implements SanctLicenseManager {

	private static final String SLIP_SUFFIX = ".slip"; //$NON-NLS-1$

	private static final String RECORDS_FILE_NAME = "records.properties"; //$NON-NLS-1$

	private static final String CUSTOM_PREFIX = "custom."; //$NON-NLS-1$

	private static final String BORROW_PREFIX = "borrow."; //$NON-NLS-1$

	private File initDir;

	private File rootDir;

	private File licenseDir;

	private File configFile;

	private String nodeId;

	private int lockType;

	private boolean strongFileLocking;

	private List warnings = new ArrayList();

	// every loaded product, add-ons included, in slip file name order
	private List<OrderedProductInfo> products = new ArrayList<OrderedProductInfo>();

	private Properties records = new Properties();

	public void useStrongFileLocking(boolean strong) {
		strongFileLocking = strong;
	}

	public void init(File initDir, File rootDir, File licenseDir,
			File configFile, String nodeId) throws SanctException {
		init(initDir, rootDir, licenseDir, configFile);
		this.nodeId = nodeId;
	}

	public void init(File initDir, File rootDir, File licenseDir,
			File configFile, int lockType) throws SanctException {
		init(initDir, rootDir, licenseDir, configFile);
		this.lockType = lockType;
	}

	private void init(File initDir, File rootDir, File licenseDir,
			File configFile) throws SanctException {
		if (licenseDir == null) {
			throw new FatalSanctException(Messages.getString("ErrorNoLicenseDir")); //$NON-NLS-1$
		}
		this.initDir = initDir;
		this.rootDir = rootDir;
		this.licenseDir = licenseDir;
		this.configFile = configFile;
	}

	/**
	 * Reads the records and the slips. A slip that cannot be read is skipped
	 * and becomes a warning of level 2.
	 */
	public void load() throws SanctException {
		warnings = new ArrayList();
		products = new ArrayList<OrderedProductInfo>();
		File recordsFile = new File(licenseDir, RECORDS_FILE_NAME);
		records = recordsFile.isFile() ? readProperties(recordsFile) : new Properties();

		File[] slips = licenseDir.listFiles((dir, name) -> name.endsWith(SLIP_SUFFIX));
		if (slips == null) {
			return;
		}
		Arrays.sort(slips);
		for (int i = 0; i < slips.length; i++) {
			try {
				products.add(createProductInfo(readProperties(slips[i])));
			} catch (SanctException e) {
				warnings.add(new SanctWarning(2, e));
			}
		}
	}

	private Properties readProperties(File file) throws SanctException {
		Properties p = new Properties();
		try {
			InputStream in = new FileInputStream(file);
			try {
				p.load(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new SanctException(e.getMessage());
		}
		return p;
	}

	private OrderedProductInfo createProductInfo(Properties slip)
			throws SanctException {
		TreeMap standardAttrs = new TreeMap();
		TreeMap customAttrs = new TreeMap();
		TreeMap borrowAttrs = new TreeMap();
		for (String key : slip.stringPropertyNames()) {
			String value = slip.getProperty(key);
			if (key.startsWith(CUSTOM_PREFIX)) {
				customAttrs.put(key.substring(CUSTOM_PREFIX.length()), value);
			} else if (key.startsWith(BORROW_PREFIX)) {
				borrowAttrs.put(key.substring(BORROW_PREFIX.length()), value);
			} else {
				standardAttrs.put(key, value);
			}
		}

		OrderedProductInfo info = new OrderedProductInfo(standardAttrs, customAttrs);
		info.attachRecord(LicenseRecord.read(records, info.getRandomKey()));
		String enabled = records.getProperty(info.getRandomKey() + ".enabled"); //$NON-NLS-1$
		if (enabled != null) {
			info.setCustomAttribute("nbld", enabled); //$NON-NLS-1$
		}
		if (!borrowAttrs.isEmpty()) {
			Borrower borrower = new Borrower(info, borrowAttrs);
			info.setBorrower(borrower);
			info.setLicense(borrower);
		}
		info.resetClockState();
		return info;
	}

	public List getWarnings() {
		return warnings;
	}

	/**
	 * Writes the record of every loaded license, with its expired flag, and
	 * the enabled value of every license, with a record or without.
	 */
	public void synch() throws SanctException {
		for (OrderedProductInfo info : products) {
			LicenseRecord record = info.getLicenseRecord();
			if (record != null && record.getRandomKey() != null) {
				record.write(records);
			}
			String enabled = info.getCustomAttributeValue("nbld"); //$NON-NLS-1$
			if (info.getRandomKey() != null && enabled != null) {
				records.setProperty(info.getRandomKey() + ".enabled", enabled); //$NON-NLS-1$
			}
		}
		try {
			OutputStream out = new FileOutputStream(new File(licenseDir, RECORDS_FILE_NAME));
			try {
				records.store(out, null);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			throw new SanctException(e.getMessage());
		}
	}

	/**
	 * @return the loaded products, add-ons left out
	 */
	public Product[] getProductInfoSet() {
		return getProductInfoSet(null);
	}

	/**
	 * @return the loaded products of the serial number, add-ons left out; all
	 *         of them when the serial is null
	 */
	public Product[] getProductInfoSet(String serial) {
		List set = new ArrayList();
		for (OrderedProductInfo info : products) {
			if (!info.isAddOnInfo()
					&& (serial == null || serial.equals(info.getSerialNo()))) {
				set.add(info);
			}
		}
		return (Product[]) set.toArray(new Product[set.size()]);
	}

	public Product[] getAddOnProductInfoSet(int hostProductId, int hostSkuId,
			boolean changed) {
		List set = new ArrayList();
		for (OrderedProductInfo info : products) {
			if (info.isAddOnInfo() && info.getHostProductId() == hostProductId
					&& info.getHostSkuId() == hostSkuId) {
				set.add(info);
			}
		}
		return (Product[]) set.toArray(new Product[set.size()]);
	}

	/**
	 * @return the serial numbers that have a product which is not temporary
	 */
	public SerialNumber[] getRegisteredSerialSet() {
		return getSerialSet(true);
	}

	/**
	 * @return the serial numbers whose products are all temporary
	 */
	public SerialNumber[] getUnregisteredSerialSet() {
		return getSerialSet(false);
	}

	private SerialNumber[] getSerialSet(boolean registered) {
		Map<String, Boolean> serials = new LinkedHashMap<String, Boolean>();
		Product[] set = getProductInfoSet();
		for (int i = 0; i < set.length; i++) {
			String serial = set[i].getSerialNo();
			if (serial != null) {
				Boolean known = serials.get(serial);
				serials.put(serial, Boolean.valueOf(!set[i].isTemporary()
						|| (known != null && known.booleanValue())));
			}
		}
		List result = new ArrayList();
		for (Map.Entry<String, Boolean> entry : serials.entrySet()) {
			if (entry.getValue().booleanValue() == registered) {
				result.add(new Serial(entry.getKey()));
			}
		}
		return (SerialNumber[]) result.toArray(new SerialNumber[result.size()]);
	}

	/**
	 * Tells how to register on the web: the node id of this machine, or its
	 * lock type when there is none, each unregistered serial number and the
	 * license directory for the activation slip.
	 */
	public String getTextWizardInstructions(int width) {
		StringBuffer text = new StringBuffer();
		wrap(Messages.getString("WebRegisterIntro"), width, text); //$NON-NLS-1$
		if (nodeId != null) {
			wrap(format("WebRegisterNodeId", nodeId), width, text); //$NON-NLS-1$
		} else {
			wrap(format("WebRegisterLockType", String.valueOf(lockType)), width, text); //$NON-NLS-1$
		}
		SerialNumber[] serials = getUnregisteredSerialSet();
		for (int i = 0; i < serials.length; i++) {
			wrap(format("WebRegisterSerial", serials[i].getSerial()), width, text); //$NON-NLS-1$
		}
		wrap(format("WebRegisterSaveSlip", licenseDir.getPath()), width, text); //$NON-NLS-1$
		return text.toString();
	}

	private static String format(String key, String value) {
		return MessageFormat.format(Messages.getString(key), new Object[] { value });
	}

	/**
	 * Appends the text in lines of at most width characters; a longer word
	 * stands on a line of its own.
	 */
	private static void wrap(String text, int width, StringBuffer out) {
		StringBuffer line = new StringBuffer();
		StringTokenizer words = new StringTokenizer(text, " "); //$NON-NLS-1$
		while (words.hasMoreTokens()) {
			String word = words.nextToken();
			if (line.length() > 0 && line.length() + 1 + word.length() > width) {
				out.append(line).append('\n');
				line.setLength(0);
			}
			if (line.length() > 0) {
				line.append(' ');
			}
			line.append(word);
		}
		out.append(line).append('\n');
	}

	/**
	 * Asks for a serial number on the console and sends the registration
	 * request for it to the registration server.
	 */
	public void launchTextWizard(int productId, int skuId) {
		System.out.print(Messages.getString("WizardSerialPrompt")); //$NON-NLS-1$
		String serial = null;
		try {
			serial = new BufferedReader(new InputStreamReader(System.in)).readLine();
		} catch (IOException e) {
			// read as no answer
		}
		if (serial == null || serial.trim().length() == 0) {
			System.out.println(Messages.getString("WizardNoSerial")); //$NON-NLS-1$
			return;
		}
		try {
			RegistrationServer.register(serial.trim(), productId, skuId, nodeId);
		} catch (IOException e) {
			System.out.println(format("WizardRefused", e.getMessage())); //$NON-NLS-1$
		}
	}

	/**
	 * Shows the license info editor: a modal dialog over the frame with a row
	 * for each product, add-ons too when the filter holds bit 8, in which
	 * each license can be enabled or disabled and the records saved. The
	 * default editor is the only one, so the editor class, name and options
	 * are not used.
	 */
	public void launchInfoEditor(int productId, int skuId, Frame frame,
			Class editorClass, String editorName, String editorOptions,
			int filter) throws SanctException {
		final List rows = new ArrayList(Arrays.asList(getProductInfoSet()));
		if ((filter & 8) == 8) {
			for (OrderedProductInfo info : products) {
				if (info.isAddOnInfo()) {
					rows.add(info);
				}
			}
		}
		final String[] columns = { Messages.getString("ProductTitle"), //$NON-NLS-1$
				Messages.getString("ProductSKU"), Messages.getString("SerialNumber"), //$NON-NLS-1$ //$NON-NLS-2$
				Messages.getString("LicenseTerm"), Messages.getString("ProductDaysLeft"), //$NON-NLS-1$ //$NON-NLS-2$
				Messages.getString("LicenseEnabled") }; //$NON-NLS-1$
		final int enabledColumn = columns.length - 1;

		JTable table = new JTable(new AbstractTableModel() {
			public int getRowCount() {
				return rows.size();
			}

			public int getColumnCount() {
				return columns.length;
			}

			public String getColumnName(int column) {
				return columns[column];
			}

			public Class getColumnClass(int column) {
				return column == enabledColumn ? Boolean.class : String.class;
			}

			public boolean isCellEditable(int row, int column) {
				return column == enabledColumn;
			}

			public Object getValueAt(int row, int column) {
				OrderedProductInfo info = (OrderedProductInfo) rows.get(row);
				switch (column) {
				case 0:
					return info.getProductIdLabel();
				case 1:
					return info.getSkuLabel();
				case 2:
					return info.getSerialNo();
				case 3:
					return info.getTermTypeLabel();
				case 4:
					return info.isTerm() && info.getTermTypeId() != 7 && !info.isFlexlmInfo()
							? String.valueOf(info.getDaysLeft()) : ""; //$NON-NLS-1$
				default:
					return Boolean.valueOf(info.isEnabled());
				}
			}

			public void setValueAt(Object value, int row, int column) {
				((OrderedProductInfo) rows.get(row)).setEnabled(((Boolean) value).booleanValue());
			}
		});
		for (int i = 0; i < rows.size(); i++) {
			OrderedProductInfo info = (OrderedProductInfo) rows.get(i);
			if (info.getProductId() == productId && info.getSkuId() == skuId) {
				table.setRowSelectionInterval(i, i);
			}
		}

		final JDialog dialog = new JDialog(frame, frame.getTitle(), true);
		JButton save = new JButton(Messages.getString("Save")); //$NON-NLS-1$
		save.addActionListener(e -> {
			try {
				synch();
			} catch (SanctException ex) {
				JOptionPane.showMessageDialog(dialog, ex.getMessage(),
						Messages.getString("LicenseError"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
			}
		});
		JButton close = new JButton(Messages.getString("Close")); //$NON-NLS-1$
		close.addActionListener(e -> dialog.dispose());
		JPanel buttons = new JPanel();
		buttons.add(save);
		buttons.add(close);
		dialog.getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
		dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
		dialog.pack();
		dialog.setLocationRelativeTo(null);
		dialog.setVisible(true);
	}
}
