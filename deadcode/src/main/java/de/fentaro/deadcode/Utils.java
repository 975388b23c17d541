/*
 * Static helpers that derive names from model elements by walking their parent chains up to the
 * root, and that flag methods attached to a property so that exports can skip them.
 */
package de.fentaro.deadcode;

import de.elronia.sissy.metamod.Member;
import de.elronia.sissy.metamod.Method;
import de.elronia.sissy.metamod.ModelElement;
import de.elronia.sissy.metamod.NamedModelElement;
import de.elronia.sissy.metamod.Root;

public class Utils
{
  /**
   * Prepends each ancestor's simple name, stopping at the root or at a null parent, and unnamed
   * ancestors contribute "*". For example, method m in class C of package p gives p.C.m, and with
   * an unnamed element between C and m it gives p.C.*.m.
   */
  public static String getLongName(NamedModelElement elem)
  {
    String result = elem.getSimpleName();
    ModelElement parent;

    parent = elem.getParent();

    while (parent != null &&
           !(parent instanceof Root))
    {
      if (parent instanceof NamedModelElement )
      {
        result = ((NamedModelElement) parent).getSimpleName() + "." + result;
      }
      else
      {
        result = "*." + result;
      }

      parent = parent.getParent();
    }

    return result;
  }

  /**
   * Only a Member has a surrounding class; any other element, or a member without one, yields the
   * empty string.
   */
  public static String getSurroundingClassName(NamedModelElement elem)
  {
    String result = "";

    if (elem instanceof Member)
    {
      Member member = (Member) elem;

      if (member.getSurroundingClass() != null)
      {
        result = member.getSurroundingClass().getSimpleName();
      }
    }

    return result;
  }

  /**
   * Returns only the nearest enclosing package's simple name, not a qualified path, and the empty
   * string if no package appears before the root.
   */
  public static String getSurroundingPackageName(NamedModelElement elem)
  {
    String result = "";
    ModelElement parent;

    parent = elem.getParent();

    while (parent != null &&
           !(parent instanceof Root))
    {
      if (parent instanceof de.elronia.sissy.metamod.Package )
      {
        result = ((de.elronia.sissy.metamod.Package) parent).getSimpleName();
        break;
      }

      parent = parent.getParent();
    }

    return result;
  }

  // Test, if an element is one of the special SISSy methods
  // (methods belonging to a property)
  public static boolean isSISSyInternalElement(NamedModelElement elem)
  {
    if (elem instanceof Method)
    {
      Method meth = (Method) elem;

      if (meth.getSurroundingProperty() != null) return true;
    }

    return false;
  }
}
