package com.tormevo.sanctuary.lm.launcher;

import java.awt.Frame;

import javax.swing.JOptionPane;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

public class GuiLauncher extends ProductLauncher {

	/**
	 * ConsoleLauncher passes it to LicenseMenu too.
	 */
	static final int DEFAULT_FILTER = 13;

	private Class editorClass;

	private String editorName;

	private String editorOptions;

	@Override
	protected void showMessage(String message) {
		System.out.println(message);
		// Printed first, so the text also reaches the console while the modal dialog blocks.
		JOptionPane.showMessageDialog(null, message, errorTitle,
				JOptionPane.ERROR_MESSAGE);
	}

	private void setEditor(Class editorClass, String editorName) {
		this.editorClass = editorClass;
		this.editorName = editorName;
	}

	private void setOptions(String editorOptions) {
		this.editorOptions = editorOptions;
	}

	/**
	 * Creates an off-screen frame that is made visible only on Windows
	 * systems.
	 */
	private Frame createFrame() {
		Frame frame = new Frame();
		frame.setTitle(productTitle);
		// The frame is zero-sized and far off-screen, so showing it adds no visible window. It
		// serves as the parent handed to launchInfoEditor.
		frame.setBounds(-4000, -4000, 0, 0);

		if (System.getProperty("os.name").startsWith("Windows")) { //$NON-NLS-1$ //$NON-NLS-2$
			frame.setVisible(true);
		}

		return frame;
	}

	@Override
	public void runLauncher() {

		Frame frame;

		setOptions(""); // pass empty editor options //$NON-NLS-1$

		try {

			// Save current look and feel
			LookAndFeel lookAndFeel = UIManager.getLookAndFeel();

			frame = createFrame();

			licenseManager.launchInfoEditor(productId, skuId, frame,
					editorClass, editorName, editorOptions, DEFAULT_FILTER);

			frame.dispose();

			// Restore previous look and feel
			UIManager.setLookAndFeel(lookAndFeel);

		} catch (UnsupportedLookAndFeelException e) {
			// Do nothing look and feel will remain the one used before
		} catch (Exception e) {
			// Print error
			System.out.println(e.getMessage());
		}

	}

}
