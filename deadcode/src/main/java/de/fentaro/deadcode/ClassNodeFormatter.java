/*
 * Labels class nodes by their qualified name and any other node by its toString.
 */
package de.fentaro.deadcode;

import de.fentaro.deadcode.graph.io.NodeFormatter;

public class ClassNodeFormatter extends NodeFormatter {

	@Override
    public String getLabel(Object node) {
        String result = "";
        if (node instanceof de.elronia.sissy.metamod.Class) {
            result = ((de.elronia.sissy.metamod.Class) node).getQualifiedName();
        } else {
            // A null node reaches this branch and throws NullPointerException.
            result = node.toString();
        }
        return result;
    }
}
