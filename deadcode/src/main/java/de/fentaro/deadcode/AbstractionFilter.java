/*
 * Selects graph nodes by what contains them. At construction, each name fragment in the list is
 * matched case-insensitively as a substring against structural abstraction simple names and
 * package qualified names, and every match is stored. containsNode then accepts a ModelElement if
 * one of its ancestors below the Root is a stored element or appears in a stored abstraction's
 * element list. The constructor assigns modelRoot before calling setup because setup reads it.
 */
package de.fentaro.deadcode;

import de.fentaro.deadcode.graph.io.Filter;
import de.elronia.sissy.metamod.ModelElement;
import de.elronia.sissy.metamod.NamedModelElement;
import de.elronia.sissy.metamod.Root;
import de.elronia.sissy.metamod.StructuralAbstraction;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

public class AbstractionFilter extends Filter {

    /**
     * Filled once by setup with both abstractions and packages, and only read afterwards; a null
     * list leaves it empty, so containsNode rejects every node.
     */
    private Set abstractions;
    private Root modelRoot;

    public AbstractionFilter(String abstractionList, Root modelRoot) {
        this.modelRoot = modelRoot;
        abstractions = setup(abstractionList);
    }

    private Set setup(String abstractionList) {
        Set result = new HashSet();
        if (abstractionList == null) return result;

        // Splits on comma, semicolon, colon, space and both quote marks, so "core, 'util'" gives
        // the tokens core and util; consecutive delimiters produce no empty tokens.
        StringTokenizer st = new StringTokenizer(abstractionList, ",;: \"'");
        while (st.hasMoreTokens()) {
            String name = st.nextToken();

            // find structural abstractions which contain the filter string
            Iterator it = modelRoot.getStructuralAbstractions().iterator();
            while (it.hasNext()) {
                NamedModelElement abstraction = (NamedModelElement) it.next();
                // With token "io", an abstraction named "IoLayer" matches; the set drops elements
                // matched by several tokens.
                if (abstraction.getSimpleName().toLowerCase().indexOf(name.toLowerCase()) >= 0) {
                    result.add(abstraction);
                }
            }

            // find packages which contain the filter string
            it = modelRoot.getPackages().iterator();
            while (it.hasNext()) {
                de.elronia.sissy.metamod.Package pack = (de.elronia.sissy.metamod.Package) it.next();
                if (pack.getQualifiedName().toLowerCase().indexOf(name.toLowerCase()) >= 0) {
                    result.add(pack);
                }
            }
        }
        return result;
    }

    @Override
    public boolean containsNode(Object node) {
        // only ModelElements nested in a selected package or abstraction are accepted
        if (node instanceof ModelElement) {
            ModelElement elem = (ModelElement) node;
            ModelElement parent = elem.getParent();
            // Only ancestors are tested, never the element itself, and the walk stops before Root:
            // the classes of a selected package are accepted, but the package itself is not.
            while (parent != null && !(parent instanceof Root)) {
                // containment through packages
                if (abstractions.contains(parent)) return true;
                // containment through abstractions
                Iterator it = abstractions.iterator();
                while (it.hasNext()) {
                    Object selected = it.next();
                    if (selected instanceof StructuralAbstraction) {
                        StructuralAbstraction abstraction = (StructuralAbstraction) selected;
                        // Covers elements grouped by an abstraction that are not in its parent
                        // chain.
                        if (abstraction.getModelElements().contains(parent)) return true;
                    }
                }

                parent = parent.getParent();
            }
        }

        return false;
    }

}
