package de.elronia.sissy.metamod;

import java.util.ArrayList;

/**
 * A list of model elements.
 */
public class ModelElementList extends ArrayList {
}
