package de.elronia.delphi;

import java.io.Serializable;

/**
 * Position of a symbol in its source; a symbol keeps it with the scope tree.
 */
public class PositionElement implements Serializable {
}
