package com.tormevo.sanctuary.lm.launcher;

/**
 * Launcher for the standalone license manager
 * 
 */
public class LicenseManagerLauncher {

	public static void main(String[] args) {

		ProductLauncher launcher;
		boolean runAsConsole = false;

		int index = 0;
		// Each "-i" takes the next argument as the mode, and the last "console" or "gui" wins.
		// Unknown modes and a trailing "-i" are ignored, and GUI is the default.
		while (index < args.length) {
			if (!"-i".equalsIgnoreCase(args[index++])) { //$NON-NLS-1$
				continue;
			}
			if (index >= args.length) {
				break;
			}
			String mode = args[index++];
			if ("console".equalsIgnoreCase(mode)) { //$NON-NLS-1$
				runAsConsole = true;
			} else if ("gui".equalsIgnoreCase(mode)) { //$NON-NLS-1$
				runAsConsole = false;
			}
		}

		if (runAsConsole) {
			launcher = new ConsoleLauncher();
		} else {
			launcher = new GuiLauncher();
		}

		launcher.initLicense();
		launcher.runLauncher();
		// Ends the JVM even if AWT threads are still alive.
		System.exit(0);
	}

}
