/*
 * Resolves predefined types by name through a ScopingEngine over the project scope, then checks
 * DelphiOperators results, assignment and type compatibility, procedural types that differ in a
 * parameter type, Scope.calculateFullPath, and when one attribute is visible. In these assertions
 * the nil type is the result of an operator applied to operands it does not accept.
 */
package de.elronia.delphi.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.elronia.delphi.OPProjectManager;
import de.elronia.delphi.symbols.Attribute;
import de.elronia.delphi.symbols.Method;
import de.elronia.delphi.symbols.Scope;
import de.elronia.delphi.symbols.ScopingEngine;
import de.elronia.delphi.symbols.types.ClassType;
import de.elronia.delphi.symbols.types.PointerType;
import de.elronia.delphi.symbols.types.ProceduralType;
import de.elronia.delphi.types.Type;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Type rules over the predefined types; scope paths and the visibility of members. */
class TypeRulesTest {

    /**
     * JUnit creates one instance for each test method, so every test gets a new engine over the
     * shared project scope.
     */
    private final ScopingEngine se = new ScopingEngine(OPProjectManager.getProjectScope());

    private Type type(String name) {
        // The result is cast to Type, so a name that resolves to another kind of symbol throws
        // ClassCastException.
        return (Type) se.resolve(name);
    }

    @Test
    void booleansIntegersAndVariants() {
        Type bool = type("Boolean");
        assertTrue(Type.getBooleanType().isBoolean() && type("LongBool").isBoolean());
        // and on two booleans returns the same Boolean type object, not a copy; with Integer as
        // one operand it returns the nil type.
        assertSame(bool, DelphiOperators.and(bool, Type.getBooleanType()));
        assertFalse(type("Integer").isBoolean());
        assertSame(Type.getNilType(), DelphiOperators.and(bool, type("Integer")));

        assertTrue(type("Variant").isAssignmentCompatible(type("Integer")));
        assertTrue(type("Variant").isAssignmentCompatible(bool));
        assertFalse(type("Variant").isAssignmentCompatible(type("TObject")));
    }

    @Test
    void pointerDifferences() {
        // PChar is built here as a pointer to Char; subtracting two PChar values gives the integer
        // type, while two PInteger values give the nil type.
        Type pchar = new PointerType("PChar", type("Char"));
        assertSame(Type.getIntegerType(), DelphiOperators.minus(pchar, pchar));
        assertSame(Type.getNilType(), DelphiOperators.minus(type("PInteger"), type("PInteger")));
    }

    @Test
    void proceduralTypesCompareParameterTypes() {
        Type byInteger = procedure(type("Integer"));
        assertTrue(byInteger.isTypeCompatible(procedure(type("Integer"))));
        assertFalse(byInteger.isTypeCompatible(procedure(type("String"))));
    }

    private ProceduralType procedure(Type parameterType) {
        // The procedural type wraps a method p with one parameter x of the given type, so two of
        // these differ only in that parameter's type.
        return new ProceduralType("TProc", new Method("p", null, List.of(new Attribute("x", parameterType))));
    }

    @Test
    void relativeScopePathEndingInTheBasePath() {
        // The relative path is appended to the base: [root].Animals plus TAnimal.Sound gives
        // [root].Animals.TAnimal.Sound.
        assertEquals("[root].Animals.TAnimal.Sound", Scope.calculateFullPath("[root].Animals", "TAnimal.Sound"));
        // When the relative path Animals.TAnimal matches the end of the base, the base is returned
        // unchanged instead of being extended to [root].Animals.TAnimal.Animals.TAnimal.
        assertEquals("[root].Animals.TAnimal", Scope.calculateFullPath("[root].Animals.TAnimal", "Animals.TAnimal"));
    }

    @Test
    void strictlyPrivateMemberIsVisibleInItsOwnClassOnly() {
        ClassType box = new ClassType("TBox");
        Scope scope = new Scope(new Scope(null, "Boxes"), "TBox");
        // The TBox scope is tied to the box class, so a symbol added to this scope belongs to box.
        scope.setCorrespondingSymbol(box);
        Attribute secret = (Attribute) scope.addSymbol(new Attribute("FSecret", type("Integer"), 6));
        assertTrue(secret.isVisibleFrom(box));
        // The attribute is visible from box, but not from TBigBox, which is built with box as its
        // second argument.
        assertFalse(secret.isVisibleFrom(new ClassType("TBigBox", box)));
    }
}
