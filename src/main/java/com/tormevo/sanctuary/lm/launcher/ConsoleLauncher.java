package com.tormevo.sanctuary.lm.launcher;

public class ConsoleLauncher extends ProductLauncher {

	@Override
	protected void showMessage(String message) {
		System.out.println(message);
	}

	@Override
	public void runLauncher() {
		// The last argument is the same value as GuiLauncher.DEFAULT_FILTER.
		LicenseMenu menu = new LicenseMenu(licenseManager, productId, skuId,
				-1, 13);
		menu.show();
	}
}
