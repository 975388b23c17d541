/*
 * Swing file-chooser filter for Delphi project files and file lists, keeping folders browsable.
 */
package de.elronia.delphi.dialog;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Shows folders and project files (.dpr, .lst).
 */
public class ProjectFileFilter extends FileFilter {

	public boolean accept(File f) {
		// Lower-cased once so both suffix checks ignore case.
		String name = f.getName().toLowerCase();
		return f.isDirectory() || name.endsWith(".dpr") || name.endsWith(".lst");
	}

	public String getDescription() {
		return "Delphi projects and file lists (*.dpr, *.lst)";
	}
}
