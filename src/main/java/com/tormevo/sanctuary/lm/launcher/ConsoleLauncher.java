package com.tormevo.sanctuary.lm.launcher;

public class ConsoleLauncher extends ProductLauncher {

	@Override
	protected void showMessage(String message) {
		System.out.println(message);
	}

	@Override
	public void runLauncher() {
		LicenseMenu menu = new LicenseMenu(licenseManager, productId, skuId,
				-1, GuiLauncher.DEFAULT_FILTER);
		menu.show();
	}
}
