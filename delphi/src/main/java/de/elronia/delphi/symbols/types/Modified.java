package de.elronia.delphi.symbols.types;

/**
 * A symbol with a visibility modifier.
 */
public interface Modified {
}
