/*
 * Swing file-chooser filter that offers Pascal unit files and keeps folders browsable.
 */
package de.elronia.delphi.dialog;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Shows folders and Pascal units (.pas).
 */
public class PascalFileFilter extends FileFilter {

	public boolean accept(File f) {
		// The suffix check ignores case.
		return f.isDirectory() || f.getName().toLowerCase().endsWith(".pas");
	}

	public String getDescription() {
		return "Pascal units (*.pas)";
	}
}
