package com.tormevo.sanctuary.lm.launcher;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key comes back wrapped in exclamation marks, e.g. "!LicenseError!",
			// instead of throwing.
			return '!' + key + '!';
		}
	}

	private static final String BUNDLE_NAME = "com.tormevo.sanctuary.lm.launcher.messages"; //$NON-NLS-1$

	/**
	 * Loaded when the class initializes, so a missing bundle fails the first use of Messages.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private Messages() {
	}
}
