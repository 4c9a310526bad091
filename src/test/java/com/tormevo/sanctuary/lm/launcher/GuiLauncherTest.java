/*
 * Runs GuiLauncher's license editor on a background thread, finds its dialog among the open
 * windows, reads the table rows and unticks two licenses, then clicks Save and Close. It then
 * reloads the slips from disk to check that the enabled flags were stored. The search helpers poll
 * for the dialog and walk the component tree recursively. Every table read and click happens
 * inside invokeAndWait, so Swing state is touched only on the event dispatch thread while the
 * launcher thread waits for the dialog to close.
 */
package com.tormevo.sanctuary.lm.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The license info editor, run behind the library check on slips of the
 * test's own. Needs a display.
 */
public class GuiLauncherTest {

	/**
	 * Gives each test a fresh directory that is deleted afterwards, so slips written here never
	 * reach another test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Polls 200 times at 50 ms intervals, about ten seconds in all, and returns the first JDialog
	 * that is showing. If several are showing, the order of Window.getWindows decides which one is
	 * returned.
	 */
	private static JDialog waitForDialog() throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog && window.isShowing()) {
					return (JDialog) window;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("the editor dialog did not open");
	}

	/**
	 * Collects components depth first, each parent before its children, without the starting
	 * container itself.
	 */
	private static List<Component> components(Container container) {
		List<Component> all = new ArrayList<Component>();
		for (Component component : container.getComponents()) {
			all.add(component);
			if (component instanceof Container) {
				all.addAll(components((Container) component));
			}
		}
		return all;
	}

	/**
	 * Clicks every button whose text equals label, not just the first one. A label that matches
	 * nothing clicks nothing and does not fail. doClick runs the listeners at once, which is why
	 * the test calls this on the event thread.
	 */
	private static void click(JDialog dialog, String label) {
		for (Component component : components(dialog)) {
			if (component instanceof AbstractButton
					&& label.equals(((AbstractButton) component).getText())) {
				((AbstractButton) component).doClick();
			}
		}
	}

	@Test
	public void untickedLicensesStayDisabledAfterSaveAndANewLoad() throws Exception {
		LicenseDir licenseDir = new LicenseDir(folder.newFolder("license")).withStandardSlips();
		final GuiLauncher launcher = new GuiLauncher();
		launcher.licenseManager = licenseDir.load();
		launcher.productId = 22;
		launcher.skuId = 2;
		// runLauncher gets its own thread so the test thread stays free to find the dialog. The
		// join below expects that thread to end once Close is clicked.
		Thread run = new Thread(launcher::runLauncher);
		run.start();

		final JDialog dialog = waitForDialog();
		final List<String> labels = new ArrayList<String>();
		final List<Object> daysLeft = new ArrayList<Object>();
		// A one-element array lets the lambda hand the selected row back, since captured locals
		// must be effectively final.
		final int[] selected = new int[1];
		SwingUtilities.invokeAndWait(() -> {
			JTable table = null;
			for (Component component : components(dialog)) {
				if (component instanceof JTable) {
					table = (JTable) component;
				}
			}
			// Columns 0, 2 and 4 are read as label, serial and days left; the first row gives
			// "TempEdit TMP-1" and "0".
			for (int row = 0; row < table.getRowCount(); row++) {
				labels.add(table.getValueAt(row, 0) + " " + table.getValueAt(row, 2));
				daysLeft.add(table.getValueAt(row, 4));
			}
			selected[0] = table.getSelectedRow();
			// The last column is the enabled tick; with the row order asserted below, rows 1 and 2
			// are Studio REG-1 and NetTool NET-1.
			table.setValueAt(Boolean.FALSE, 1, table.getColumnCount() - 1);
			table.setValueAt(Boolean.FALSE, 2, table.getColumnCount() - 1);
			// Save comes before Close; the reloads at the end see the unticked values only if Save
			// has run.
			click(dialog, Messages.getString("Save"));
			click(dialog, Messages.getString("Close"));
		});
		// Waits at most ten seconds; if the launcher has not returned by then, the isAlive
		// assertion fails rather than the test hanging.
		run.join(10000);

		assertFalse(run.isAlive());
		assertEquals(ProductLauncher.productTitle, dialog.getTitle());
		assertEquals(Arrays.asList("TempEdit TMP-1", "Studio REG-1", "NetTool NET-1", "Plugin ADD-1"),
				labels);
		// Only TempEdit shows "0": its creation date lies ten days ahead, so it expires when its
		// days are counted. The other rows show empty text.
		assertEquals(Arrays.asList("0", "", "", ""), daysLeft);
		assertEquals(1, selected[0]);
		// Each check loads a fresh manager from disk, so it tests what Save wrote, not the
		// dialog's in-memory state.
		assertFalse(licenseDir.load().getProductInfoSet("REG-1")[0].isEnabled());
		// the network license has no record, yet its value is kept too
		assertFalse(licenseDir.load().getProductInfoSet("NET-1")[0].isEnabled());
		// TMP-1 was never unticked, so it must still be enabled after the save.
		assertTrue(licenseDir.load().getProductInfoSet("TMP-1")[0].isEnabled());
	}
}
