package de.elronia.delphi;

import java.util.List;

/**
 * Reads the units of a .dpr project file.
 * Compile-only form: OPMain calls it; the real reader comes with the lexer (issue #5).
 */
public class Dpr2Lst {

	public static List readDpr(String dprFile) {
		throw new UnsupportedOperationException("reading .dpr files comes with issue #5: " + dprFile);
	}
}
