package de.elronia.delphi.types;

import de.elronia.delphi.symbols.Method;
import de.elronia.delphi.symbols.Symbol;
import de.elronia.delphi.symbols.types.CharacterType;
import de.elronia.delphi.symbols.types.ClassType;
import de.elronia.delphi.symbols.types.EnumeratedType;
import de.elronia.delphi.symbols.types.IntegerType;
import de.elronia.delphi.symbols.types.NilType;
import de.elronia.delphi.symbols.types.OrdinalType;
import de.elronia.delphi.symbols.types.PointerType;
import de.elronia.delphi.symbols.types.ProceduralType;
import de.elronia.delphi.symbols.types.Range;
import de.elronia.delphi.symbols.types.RangedType;
import de.elronia.delphi.symbols.types.RealType;
import de.elronia.delphi.symbols.types.SetType;
import de.elronia.delphi.symbols.types.StringType;
import de.elronia.delphi.symbols.types.SubrangeType;
import de.elronia.delphi.symbols.types.Typed;
import de.elronia.delphi.symbols.types.UserDefinedType;

import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * Base of all types. A type is its own type (see getType). The compatibility checks below take
 * this as the source or left-hand side.
 */
public abstract class Type extends de.elronia.delphi.symbols.TypedSymbol {

	protected static final boolean DEBUG = false;

	/**
	 * The nil type, used as the empty type.
	 */
	public static Type NULL = NilType.get();

	/**
	 * Creates a type from the hash of its name.
	 */
	public Type(int nameHash) {
		super(nameHash);
	}

	/**
	 * Copies line, name, resolution state, scope and type of the given type.
	 */
	public Type(final Type t) {
		line = t.getLine();
		nameHash = t.getNameHash();
		resolved = t.isResolved();

		scope = t.getScope();
		type = t.getType();
	}

	public Type(final String typeId) {
		// A null identifier is rejected with NullPointerException before any name is set.
		if (typeId != null) {
			this.setName(typeId);
		} else {
			throw new NullPointerException();
		}
	}

	/**
	 * Returns a string representation of the type for debugging output.
	 */
	public String toString() {
		// Prefixes the scope's full name when there is a scope. For example, scope Unit1 and name
		// TFoo give "Unit1.TFoo"; without a scope the result is just "TFoo".
		String path = "";
		if (getScope() != null) {
			path = getScope().getFullName() + ".";
		}
		return path + getName();
	}

	/**
	 * @return true if this type can be assigned to otherType.
	 */
	public boolean isAssignmentCompatible(final Type otherType) {
		// Direction matters: this is the value being assigned (source) and otherType receives it
		// (target). A null on either side is never compatible.
		final Type target = otherType;
		final Type source = this;

		if (source == null || target == null) {
			return false;
		}

		// assignment checks for real type with respect to its ranges
		// a real can be assigned to another real
		// unless the r.h.s real is of lower real type
		if ((source.isInstanceOf("RangedType") || source.isRealType())
				&& (target.isInstanceOf("RangedType") || target.isRealType())) {
			// This block can only reject, never accept. Whatever it lets through is still decided
			// by the checks below, so it must stay first.
			if (source.isInstanceOf("RangedType") && target.isInstanceOf("RangedType")
					&& ((RangedType) source).getRange() != null
					&& ((RangedType) target).getRange() != null) {
				// The source range must lie inside the target range. For example, cardinal
				// 0..4294967295 into Integer -2147483648..2147483647 fails on the max.
				if (!source.isSubrangeOf(target)) {
					return false;
				}
			} else {
				// int : real or real : #.##
				if (source.isRealType() && target.isInstanceOf("RangedType")) {
					// A real never goes into a ranged target, for example real into an integer.
					return false;
				}
				// #.## : int
				if (source.isInstanceOf("RangedType") && target.isRealType()) {
					// this is okay
				} else if (source.isRealType() && target.isRealType()) {
					// For two reals the name rules decide. A rejection here also stops the plain
					// real-to-real rule below from accepting.
					if (!(((RealType) source)
							.isAssignmentCompatibleWithRealType(((RealType) target)))) {
						return false;
					}
				}
			}
		}

		/*
		 * If this type and other type are equal and not file types this types
		 * are assignment compatible
		 */
		if (target.equals(source) && !source.isFileType()) {
			return true;
		}

		// For two integer types, isTypeCompatible decides by range containment alone.
		if (target.isOrdinalType() && source.isOrdinalType()
				&& source.isTypeCompatible(target))
			return true;

		// Only pairs the real-name check above allowed get this far.
		if (target.isRealType() && source.isRealType()) {
			return true;
		}

		// Integer into real is accepted; real into integer was already rejected above.
		if (target.isRealType() && source.isIntegerType()) {
			return true;
		}

		if (target.isStringType() && source.isStringType()) {
			return true;
		}

		// A single character or a packed string can be stored in any string type.
		if (target.isStringType()
				&& (source.isCharacterType() || source.isPackedStringType())) {
			return true;
		}

		// A packed string is assignment compatible to a packed string, when
		// both are type compatible.
		if (target.isPackedStringType() && source.isPackedStringType()
				&& source.isTypeCompatible(target)) {
			return true;
		}

		if (target.isSetType() && source.isSetType() && source.isTypeCompatible(target)) {
			return true;
		}

		// pointer types
		if (target.isPointerType() && source.isPointerType()
				&& source.isTypeCompatible(target))
			return true;

		// procedural types
		if (target.isProceduralType() && source.isProceduralType()
				&& source.isTypeCompatible(target)) {
			return true;
		}

		// class type assignment compatibility
		if (((target.isInterface()) || (target.isClassType()))
				&& ((source.isInterface()) || (source.isClassType()))) {
			// Both sides are ClassType here, because isInterface is only true for ClassType, so
			// the cast holds. An interface target accepts any class that has it among its
			// ancestors.
			if (source.isDerivedFrom((ClassType) target)) {
				// source is same class or derived from target
				return true;
			}
		}

		// interface is assignment compatible to class, if class is derived from
		// that interface
		if (target.isInterface() && source.isClassType()
				&& ((ClassType) source).instanceOf((ClassType) target)) {
			return true;
		}

		// assignment compatible with variant and OleVariant
		if (target.isVariantType()
				&& (source.isIntegerType() || source.isRealType() || source.isStringType()
								|| source.isCharacterType() || source.isBoolean()
						|| source.isInterface() || source.isOleVariant())) {
			return true;
		}
		if (target.isOleVariant()
				&& (source.isIntegerType() || source.isRealType() || source.isStringType()
								|| source.isCharacterType() || source.isBoolean()
						|| source.isInterface() || source.isVariantType())) {
			return true;
		}

		// Together with the two rules above, this lets Variant and OleVariant convert to and from
		// these simple types in both directions.
		if ((target.isIntegerType() || target.isRealType() || target.isStringType()
				|| target.isCharacterType() || target.isBoolean())
				&& (source.isVariantType() || source.isOleVariant())) {
			return true;
		}

		// assignment compatible with IUnknown and IDispatch
		if (target.isInterface() && (target.getName().equalsIgnoreCase("IUnknown") ||
			 target.getName().equalsIgnoreCase("IDispatch"))
				&& (source.isVariantType() || source.isOleVariant())) {
			return true;
		}

		// assignment compatible with ANSI strings and PChar
		if (target.isStringType() && target.getName().equalsIgnoreCase("ANSIString")
				&& (source.getName().equalsIgnoreCase("PChar") || source.getName()
						.equalsIgnoreCase("PWideChar"))) {
			return true;
		}

		// no check matched -> not assignment compatible
		return false;
	}

	/**
	 * Checks whether a value of this real type can be assigned to the real
	 * type otherType, judged by the type names.
	 * 
	 * @param otherType
	 * @return true if otherType is assignment compatible with this real type
	 */
	protected boolean isAssignmentCompatibleWithRealType(final RealType otherType) {

		// all types to be compatible with itself
		if (otherType.getName().equalsIgnoreCase(this.getName())) {
			return true;
		}

		// extended is ok with every other real type
		if (otherType.getName().equalsIgnoreCase("extended")) {
			// Any real type goes into extended; for example, currency to extended is true.
			return true;
		}

		// double and real are treated the same
		if (otherType.getName().equalsIgnoreCase("double")
				|| otherType.getName().equalsIgnoreCase("real")) {
			// A double or real target accepts real, double, real48 and single. For example, single
			// to double is true, while currency or extended to double is false.
			if (this.getName().equalsIgnoreCase("real")) {
				return true;
			}
			if (this.getName().equalsIgnoreCase("double")) {
				return true;
			}
			if (this.getName().equalsIgnoreCase("real48")) {
				return true;
			}
			if (this.getName().equalsIgnoreCase("single")) {
				return true;
			}
		}

		// Every other pair is rejected, so currency, real48 and single accept only their own name.
		return false;
	}

	/**
	 * test whether above implemented assignment compatibility tests are correct
	 * 
	 * @return true
	 */
	private static boolean realAssignmentCompatibilityTests() {
		// Results are checked only by assert, so a wrong rule shows only when assertions are
		// enabled with -ea. The method itself always returns true.
		RealType extended = new RealType("extended");
		RealType currency = new RealType("currency");
		RealType double_ = new RealType("double");
		RealType real = new RealType("real");
		RealType real48 = new RealType("real48");
		RealType single = new RealType("single");

		boolean result = true;
		// check named above assignment compatibility rules
		result &= extended.isAssignmentCompatibleWithRealType(extended);
		assert result;
		result &= !extended.isAssignmentCompatibleWithRealType(currency);
		assert result;
		result &= !extended.isAssignmentCompatibleWithRealType(double_);
		assert result;
		result &= !extended.isAssignmentCompatibleWithRealType(real);
		assert result;
		result &= !extended.isAssignmentCompatibleWithRealType(real48);
		assert result;
		result &= !extended.isAssignmentCompatibleWithRealType(single);
		assert result;

		result &= currency.isAssignmentCompatibleWithRealType(extended);
		assert result;
		result &= currency.isAssignmentCompatibleWithRealType(currency);
		assert result;
		result &= !currency.isAssignmentCompatibleWithRealType(double_);
		assert result;
		result &= !currency.isAssignmentCompatibleWithRealType(real);
		assert result;
		result &= !currency.isAssignmentCompatibleWithRealType(real48);
		assert result;
		result &= !currency.isAssignmentCompatibleWithRealType(single);
		assert result;

		result &= double_.isAssignmentCompatibleWithRealType(extended);
		assert result;
		result &= !double_.isAssignmentCompatibleWithRealType(currency);
		assert result;
		result &= double_.isAssignmentCompatibleWithRealType(double_);
		assert result;
		result &= double_.isAssignmentCompatibleWithRealType(real);
		assert result;
		result &= !double_.isAssignmentCompatibleWithRealType(real48);
		assert result;
		result &= !double_.isAssignmentCompatibleWithRealType(single);
		assert result;

		result &= real.isAssignmentCompatibleWithRealType(extended);
		assert result;
		result &= !real.isAssignmentCompatibleWithRealType(currency);
		assert result;
		result &= real.isAssignmentCompatibleWithRealType(double_);
		assert result;
		result &= real.isAssignmentCompatibleWithRealType(real);
		assert result;
		result &= !real.isAssignmentCompatibleWithRealType(real48);
		assert result;
		result &= !real.isAssignmentCompatibleWithRealType(single);
		assert result;

		result &= real48.isAssignmentCompatibleWithRealType(extended);
		assert result;
		result &= !real48.isAssignmentCompatibleWithRealType(currency);
		assert result;
		result &= real48.isAssignmentCompatibleWithRealType(double_);
		assert result;
		result &= real48.isAssignmentCompatibleWithRealType(real);
		assert result;
		result &= real48.isAssignmentCompatibleWithRealType(real48);
		assert result;
		result &= !real48.isAssignmentCompatibleWithRealType(single);
		assert result;

		result &= single.isAssignmentCompatibleWithRealType(extended);
		assert result;
		result &= !single.isAssignmentCompatibleWithRealType(currency);
		assert result;
		result &= single.isAssignmentCompatibleWithRealType(double_);
		assert result;
		result &= single.isAssignmentCompatibleWithRealType(real);
		assert result;
		result &= !single.isAssignmentCompatibleWithRealType(real48);
		assert result;
		result &= single.isAssignmentCompatibleWithRealType(single);
		assert result;

		return true;
	}

	/**
	 * @return true if the type is a "OleVariant".
	 */
	private boolean isOleVariant() {
		// Needs a variant type named OleVariant in any letter case; a plain Variant is not one.
		if (this.isVariantType() && getName().equalsIgnoreCase("OleVariant")) {
			return true;
		}
		return false;
	}

	/**
	 * @return true if the type is a packed string.
	 */
	public boolean isPackedStringType() {
		if (this.isStringType()) {
			// The cast holds because isStringType was checked first.
			if (((StringType) this).isPacked()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return <code>TRUE</code> if this type is <code>nil</code>, <code>FALSE</code> otherwise
	 */
	public boolean isNilType() {
		// Compares identity with the NilType singleton, so a NilType built with its public
		// constructor is not nil here.
		if (this == Type.getNilType()) {
			return true;
		}
		return false;
	}

	/**
	 * A type returns itself
	 */
	public Type getType() {
		return this;
	}

	public de.elronia.delphi.symbols.Scope getCorrespondingScope() {
		// Looks up the subscope named after this type inside its declaring scope. Returns null
		// when the type has no scope.
		if (getScope() == null) {
			return null;
		}
		return getScope().getSubScope(getName());
	}

	/**
	 * Is <code>true</code> iff object implements Type's
	 * <code>isRealType()</code> and returns <code>true</code>
	 */
	public boolean isRealType() {
		return isInstanceOf("RealType");
	}

	/**
	 * Is <code>true</code> iff object implements Type's
	 * <code>isIntegerType()</code> and returns <code>true</code>
	 */
	public boolean isIntegerType() {
		return isInstanceOf("IntegerType");
	}
	
	public boolean isInt64() {
		// Needs an integer type whose name is int64 in any letter case.
		if( isInstanceOf("IntegerType") && getName().equalsIgnoreCase("int64") )
			return true;
		return false;
	}

	/**
	 * Is <code>true</code> iff object implements Type's
	 * <code>isCharacterType()</code> and returns <code>true</code>
	 */
	public boolean isCharacterType() {
		return isInstanceOf("CharacterType");
	}

	/**
	 * Is <code>true</code> iff object implements Type's
	 * <code>isVariantType()</code> and returns <code>true</code>
	 */
	public boolean isVariantType() {
		return isInstanceOf("VariantType");
	}

	/**
	 * @return true if the type is a number e.g. an Integer type or real type.
	 */
	public boolean isNumber() {
		if (isInstanceOf("RealType")
				|| isInstanceOf("IntegerType")) {
			return true;
		}
		return false;
	}

	/**
	 * @return true if the type is a "boolean","bytebool", wordbool"or "longbool".
	 */
	public boolean isBoolean() {
		// && binds tighter than ||. This is true for the boolean meta-type itself, or for a
		// UserDefinedType whose name is one of the four boolean names.
		if (this == getBooleanType() || isInstanceOf("UserDefinedType")
				&& (getName().equalsIgnoreCase("boolean")
						|| getName().equalsIgnoreCase("bytebool")
						|| getName().equalsIgnoreCase("wordbool") || getName()
						.equalsIgnoreCase("longbool"))) {
			return true;
		}
		return false;
	}

	/**
	 * Is <code>true</code> iff object implements Type's
	 * <code>isFileType()</code> and returns <code>true</code>
	 */
	public boolean isFileType() {
		return isInstanceOf("FileType");
	}

	/**
	 * Is <code>true</code> iff object implements Type's
	 * <code>isOrdinalType</code> and returns <code>true</code>
	 */
	public boolean isOrdinalType() {
		return isInstanceOf("OrdinalType");
	}

	/**
	 * Is <code>true</code> iff object implements Type's
	 * <code>isSubrangeType</code> and returns <code>true</code>
	 */
	public boolean isSubrangeType() {
		return isInstanceOf("SubrangeType");
	}

	/**
	 * Is <code>true</code> if the current type is a <code>RangedType</code>
	 *
	 */
	public boolean isRangedType() {
		return isInstanceOf("RangedType");
	}

	/**
	 * Is <code>true</code> iff object implements Type's
	 * <code>isSetType()</code> and returns <code>true</code>
	 */
	public boolean isSetType() {
		return isInstanceOf("SetType");
	}

	public boolean isClassType() {
		return isInstanceOf("ClassType");
	}

	/**
	 * Check if this type is declared an interface.
	 * 
	 * @return <code>true</code> if this type is declared as an interface,
	 *         <code>false</code> otherwise
	 */
	public boolean isInterface() {
		if (isInstanceOf("ClassType") && ((ClassType) this).isInterface()) {
			return true;
		}
		return false;
	}

	/**
	 * Checks whether this type is a class type derived from ClassType t.
	 * 
	 * @return <code>true</code> if this element is a class, and this class
	 *         inherits from ClassType t.
	 * @param t
	 *            The method will return <code>true</code> if the current
	 *            element inherits (indirect or direct) from this type.
	 */
	public boolean isDerivedFrom(final ClassType t) {
		if (this.isInstanceOf("ClassType")) {
			return (((ClassType) this).instanceOf(t));
		}
		return false;
	}

	public boolean isProceduralType() {
		return isInstanceOf("ProceduralType");
	}

	public boolean isPointerType() {
		return isInstanceOf("PointerType");
	}

	public boolean isStringType() {
		return isInstanceOf("StringType");
	}

	/**
	 * @return true if this type is a subrange of otherType.
	 */
	public boolean isSubrangeOf(final Type otherType) {
		// Test, whether base type is a range-type.
		Type thisBaseType;
		// Each side is reduced to a base: a subrange to its base type, any other ranged type to
		// itself. A side that is not ranged fails at once.
		if (this.isSubrangeType()) {
			thisBaseType = ((SubrangeType) this).getBaseType();
		} else if (this.isRangedType()) {
			thisBaseType = this;
		} else {
			return false;
		}

		Type othersBaseType;
		if (otherType.isSubrangeType()) {
			othersBaseType = ((SubrangeType) otherType).getBaseType();
		} else if (otherType.isRangedType()) {
			othersBaseType = otherType;
		} else {
			return false;
		}

		// Test, whether they are the same type.
		if (this.isSubrangeType() && otherType.isSubrangeType()) {
			// Two subranges must have equal base types. If only one side is a subrange, the base
			// check is skipped and only the ranges count.
			if (!(thisBaseType.equals(othersBaseType))) {
				return false;
			}
		}

		// Test, whether it is a subrange.
		Range thisRange;
		if (this.isSubrangeType()
				&& ((SubrangeType) this).getBaseType().isRangedType()) {
			// A subrange's own range comes first. If it has none, its base type's range is used.
			thisRange = ((RangedType) this).getRange();
			if (thisRange == null) {
				thisRange = ((RangedType) ((SubrangeType) this).getBaseType())
						.getRange();
			}
		} else if (this.isRangedType()) {
			thisRange = ((RangedType) this).getRange();
		} else {
			return false;
		}

		Range othersRange;
		if (otherType.isSubrangeType()
				&& ((SubrangeType) otherType).getBaseType().isRangedType()) {
			othersRange = ((RangedType) otherType).getRange();
			if (othersRange == null) {
				othersRange = ((RangedType) ((SubrangeType) otherType)
						.getBaseType()).getRange();
			}
		} else if (otherType.isRangedType()) {
			othersRange = ((RangedType) otherType).getRange();
		} else {
			return false;
		}

		// Containment is inclusive: min >= other min and max <= other max. 2..10 in 1..100 is
		// true; 1..100 in 2..10 is false. A missing range on either side gives false.
		if (thisRange != null && othersRange != null) {
			if ((thisRange.getMin().compareTo(othersRange.getMin()) >= 0)
					&& (thisRange.getMax().compareTo(othersRange.getMax()) <= 0)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return true if this type is type compatible with otherType.
	 */
	public boolean isTypeCompatible(final Type otherType) {

		// Unlike isAssignmentCompatible, this is mostly symmetric. Order matters, because the
		// integer rule returns before any later rule can apply.
		if (this == otherType) {
			return true;
		}

		//
		// Assignments of real types
		//
		if (this.isRealType() && otherType.isRealType()) {
			return true;
		}
		if (this.isIntegerType() && otherType.isIntegerType()) {
			// Both integer types need a range set. Integer and LongInt, both
			// -2147483648..2147483647, are compatible through containment.
			if (((IntegerType) this).getRange().isSubrangeOf(
					((IntegerType) otherType).getRange())) {
				return true;
			}
			return false;
		}
		if (this.isSubrangeOf(otherType)) {
			return true;
		}

		// Subranges over one base type are compatible even if neither range contains the other,
		// e.g. 5..10 and 8..20.
		if (this.isSubrangeType() && otherType.isSubrangeType()) {
			if (((SubrangeType) this).getBaseType().equals(
					((SubrangeType) otherType).getBaseType())) {
				return true;
			}
		}

		// Sets are compared by their base types, recursively.
		if (this.isSetType() && otherType.isSetType()) {
			if (((SetType) this).getBaseType().isTypeCompatible(
					((SetType) otherType).getBaseType())) {
				return true;
			}
		}

		if (this.isStringType() && otherType.isStringType()) {
			if (((StringType) this).isPacked()
					&& ((StringType) otherType).isPacked()) {
				return true;
			}
		}

		if ((this.isStringType() && (otherType.isStringType() || otherType
				.isCharacterType()))
				|| (otherType.isStringType() && (this.isStringType() || this
						.isCharacterType()))) {

			return true;
		}

		if ((this.isVariantType() && (otherType.isIntegerType()
				|| otherType.isRealType() || otherType.isStringType()
				|| otherType.isCharacterType() || otherType.isBoolean()))
				|| (otherType.isVariantType() && (this.isIntegerType()
						|| this.isRealType() || this.isStringType()
						|| this.isCharacterType() || this.isBoolean()))) {
			return true;
		}

		// check if classType interface is subtype or supertype of otherType
		if (((this.isInterface()) || (this.isClassType()))
				&& ((otherType.isInterface()) || (otherType.isClassType()))) {
			// Compatible when either class derives from the other. Both casts hold because both
			// sides are ClassType here.
			if (((ClassType) otherType).instanceOf(((ClassType) this))
					|| ((ClassType) this).instanceOf((ClassType) otherType)) {
				return true;
			}
		}

		// A pointer whose base type is nil is compatible with any pointer, in either order.
		if ((this.isPointerType() && ((PointerType) this).getBaseType()
				.isNilType() && otherType.isPointerType())
				|| (otherType.isPointerType()
						&& ((PointerType) otherType).getBaseType().isNilType() && this
						.isPointerType())) {
			return true;
		}

		if (this.isPointerType()
				&& !((PointerType) this).getBaseType().isNilType()
				&& otherType.isPointerType()
				&& !((PointerType) otherType).getBaseType().isNilType()) {
			boolean sameBaseType;
			// Typed pointers need equal base types.
			sameBaseType = ((PointerType) this).getBaseType().equals(
					((PointerType) otherType).getBaseType());
			if (sameBaseType) {
				return true;
			}

		}

		if (this.isProceduralType() && otherType.isProceduralType()) {
			// Return types must be the same object. Parameter lists must have equal length and
			// pairwise identical types, in order; parameter names are not compared.
			Method thisMethod = ((ProceduralType) this).getMethod();
			Method otherMethod = ((ProceduralType) otherType).getMethod();

			// Both methods must have the same type and parameter lists of
			// identical types.

			if (thisMethod.getType() == otherMethod.getType()) {
				// same type

				final List thisMethodsParameterList = thisMethod
						.getParameters();
				final List otherMethodsParameterList = otherMethod
						.getParameters();

				if (thisMethodsParameterList.size() != otherMethodsParameterList
						.size()) {
					return false;// they could not be compatible because
									// of different parameter list size
				}

				for (ListIterator it1 = thisMethodsParameterList
						.listIterator(), it2 = otherMethodsParameterList
						.listIterator(); it1.hasNext();) {
					if (!((Typed) it1.next()).getType()
							.typeIdentity(((Typed) it2.next()).getType())) {
						return false; // the types of parameters of both lists
										// are not identical
					}
				}
				// parameter list are compatible
				return true;
			}
		}

		return false;
	}

	/**
	 * @return true if this type is exactly assignment compatible with otherType
	 *         (both types are the same type)
	 */
	public boolean typeIdentity(final Type otherType) {
		// equals runs before the null check, so it must return false for null, as the
		// Object.equals contract requires.
		if (this.equals(otherType)) {
			return true;
		}

		if (otherType == null) {
			return false;
		}

		// A user-defined type is identical to the type it resolves to via getRealBaseType, on
		// either side.
		if ((this.isInstanceOf("UserDefinedType") && ((UserDefinedType) this)
				.getRealBaseType().equals(otherType))
				|| (otherType.isInstanceOf("UserDefinedType") && ((UserDefinedType) otherType)
						.getRealBaseType().equals(this))
				|| (otherType.isInstanceOf("UserDefinedType")
						&& this.isInstanceOf("UserDefinedType")
						&& ((UserDefinedType) this).getRealBaseType().equals(
								otherType) && ((UserDefinedType) otherType)
						.getRealBaseType().equals(this))) {
			return true;
		}

		return false;
	}

	/**
	 * Method to execute some test.
	 *
	 *
	 */
	public static void main(final String[] argv) {
		if (!test()) {
			System.out.println("Test failed!");
		} else {
			System.out.println("Test passed");
		}
	}

	/**
	 * Test for compatibility.
	 */
	public static boolean test() {
		// Subranges 5..10 and 5..111 over int are type compatible through containment.
		boolean retVal = true;

		Type t1 = new SubrangeType("t1", new IntegerType("int"), new Range("5",
				"10"));
		Type t2 = new SubrangeType("t2", new IntegerType("int"), new Range("5",
				"111"));
		retVal = retVal && (t1.isTypeCompatible(t2));
		if (!retVal) {
			System.err.println("err");
			return (retVal);
		}

		Type real = new RealType("real");
		OrdinalType integer = new IntegerType("Integer");
		integer.setRange(new Range("-2147483648",
				"2147483647"));

		OrdinalType longword = new IntegerType("longword");
		longword.setRange(new Range("0", "4294967295"));
		OrdinalType cardinal = new IntegerType("cardinal");
		cardinal.setRange(new Range("0", "4294967295"));
		OrdinalType longint = new IntegerType("LongInt");
		longint.setRange(new Range("-2147483648", "2147483647"));

		retVal = integer.isTypeCompatible(integer);
		if (!retVal) {
			System.err.println("err");
			return (retVal);
		}

		// This means an integer value assigned into a real variable.
		retVal = integer.isAssignmentCompatible(real);
		if (!retVal) {
			System.err.println("err");
			return (retVal);
		}

		retVal = !real.isAssignmentCompatible(integer);
		if (!retVal) {
			System.err.println("err");
			return (retVal);
		}

		// Cardinal's max 4294967295 exceeds Integer's 2147483647, so the range check rejects it.
		retVal = !cardinal.isAssignmentCompatible(integer);
		if (!retVal) {
			System.err.println("err");
			return (retVal);
		}

		retVal = longint.isAssignmentCompatible(integer);
		if (!retVal) {
			System.err.println("err");
			return (retVal);
		}

		t1 = integer;
		t2 = real;

		retVal = !(t1.isTypeCompatible(t2));
		if (!retVal) {
			System.err.println("err: " + t2 + " and " + t1
					+ " are not type-compatible.");
			return (retVal);
		}

		retVal = !(t2.isTypeCompatible(t1));
		if (!retVal) {
			System.err.println("err: " + t1 + " and " + t2
					+ " are not type-compatible.");
			return (retVal);
		}

		// assignment checks for real type with respect to its ranges
		final RealType extended = new RealType("extended");
		// Same table as realAssignmentCompatibilityTests, this time run through the full
		// isAssignmentCompatible path.
		final RealType currency = new RealType("currency");
		final RealType double_ = new RealType("double");
		final RealType real48 = new RealType("real48");
		final RealType single = new RealType("single");

		// check named above assignment compatibility rules
		retVal &= extended.isAssignmentCompatible(extended);
		assert retVal;
		retVal &= !extended.isAssignmentCompatible(currency);
		assert retVal;
		retVal &= !extended.isAssignmentCompatible(double_);
		assert retVal;
		retVal &= !extended.isAssignmentCompatible(real);
		assert retVal;
		retVal &= !extended.isAssignmentCompatible(real48);
		assert retVal;
		retVal &= !extended.isAssignmentCompatible(single);
		assert retVal;

		retVal &= currency.isAssignmentCompatible(extended);
		assert retVal;
		retVal &= currency.isAssignmentCompatible(currency);
		assert retVal;
		retVal &= !currency.isAssignmentCompatible(double_);
		assert retVal;
		retVal &= !currency.isAssignmentCompatible(real);
		assert retVal;
		retVal &= !currency.isAssignmentCompatible(real48);
		assert retVal;
		retVal &= !currency.isAssignmentCompatible(single);
		assert retVal;

		retVal &= double_.isAssignmentCompatible(extended);
		assert retVal;
		retVal &= !double_.isAssignmentCompatible(currency);
		assert retVal;
		retVal &= double_.isAssignmentCompatible(double_);
		assert retVal;
		retVal &= double_.isAssignmentCompatible(real);
		assert retVal;
		retVal &= !double_.isAssignmentCompatible(real48);
		assert retVal;
		retVal &= !double_.isAssignmentCompatible(single);
		assert retVal;

		retVal &= real.isAssignmentCompatible(extended);
		assert retVal;
		retVal &= !real.isAssignmentCompatible(currency);
		assert retVal;
		retVal &= real.isAssignmentCompatible(double_);
		assert retVal;
		retVal &= real.isAssignmentCompatible(real);
		assert retVal;
		retVal &= !real.isAssignmentCompatible(real48);
		assert retVal;
		retVal &= !real.isAssignmentCompatible(single);
		assert retVal;

		retVal &= real48.isAssignmentCompatible(extended);
		assert retVal;
		retVal &= !real48.isAssignmentCompatible(currency);
		assert retVal;
		retVal &= real48.isAssignmentCompatible(double_);
		assert retVal;
		retVal &= real48.isAssignmentCompatible(real);
		assert retVal;
		retVal &= real48.isAssignmentCompatible(real48);
		assert retVal;
		retVal &= !real48.isAssignmentCompatible(single);
		assert retVal;

		retVal &= single.isAssignmentCompatible(extended);
		assert retVal;
		retVal &= !single.isAssignmentCompatible(currency);
		assert retVal;
		retVal &= single.isAssignmentCompatible(double_);
		assert retVal;
		retVal &= single.isAssignmentCompatible(real);
		assert retVal;
		retVal &= !single.isAssignmentCompatible(real48);
		assert retVal;
		retVal &= single.isAssignmentCompatible(single);
		assert retVal;

		// retVal is the AND of all checks, so one failure fails the test even with assertions
		// disabled.
		return (retVal);
	}

	/**
	 * Adds to the parent's HTML rows. For class types it adds a superclass row with full names
	 * and, when the class has its own scope, counts of the attributes and methods in it.
	 */
	public String getHtmlInfoString() {
		final StringBuffer returnString = new StringBuffer();

		returnString.append(super.getHtmlInfoString());

		if (this.isInstanceOf("ClassType")) {
			if (((ClassType) this).getSuperClasses() != null) {
				returnString.append("<tr><th>Superclasses:</th>");
				returnString.append("<td>");
				Iterator scopeListIterator = ((ClassType) this)
						.getSuperClasses().listIterator();
				Symbol current;
				while (scopeListIterator.hasNext()) {
					current = (Symbol) scopeListIterator.next();
					returnString.append(current.getFullName());
					returnString.append("<br>");
				}
				returnString.append("</td>");
				returnString.append("</tr>");

				// count attributes and methods
				if (((ClassType) this).getCorrespondingScope() != null) {

					scopeListIterator = ((ClassType) this)
							.getCorrespondingScope().getSymbols().iterator();

					int attributeCount = 0;
					int methodCount = 0;
					while (scopeListIterator.hasNext()) {
						current = (Symbol) scopeListIterator.next();

						if (current.isInstanceOf("Attribute")) {
							attributeCount++;
						}
						if (current.isInstanceOf("Method")) {
							methodCount++;
						}
					}
					returnString
							.append("<tr><th>Number of Attributes:</th><td>"
									+ attributeCount + "</td></tr>");
					returnString.append("<tr><th>Number of Methods:</th><td>"
							+ methodCount + "</td></tr>");
				}
			}
		}

		return returnString.toString();
	}

	// **************************************************************************
	// The meta-types.
	// **************************************************************************

	private static StringType stringType = null;
	/**
	 * The meta-types stay null until their setters run. Nil is the exception, since it comes from
	 * NilType.get().
	 */
	private static IntegerType integerType = null;
	private static IntegerType int64Type = null;
	private static RealType realType = null;
	private static RealType extendedType = null;
	private static EnumeratedType booleanType = null;
	private static CharacterType characterType = null;

	/**
	 * @return the meta-type for boolean.
	 */
	public static EnumeratedType getBooleanType() {
		return Type.booleanType;
	}

	/**
	 * @return the meta-type for integer.
	 */
	public static IntegerType getIntegerType() {
		return Type.integerType;
	}

	/**
	 * @return the meta-type for real.
	 */
	public static RealType getRealType() {
		return Type.realType;
	}

	/**
	 * @return the meta-type for nil.
	 */
	public static NilType getNilType() {
		return NilType.get();
	}

	/**
	 * @return the meta-type for string.
	 */
	public static StringType getStringType() {
		return Type.stringType;
	}

	/**
	 * @param nbooleanType
	 */
	public static void setBooleanType(final EnumeratedType nbooleanType) {
		Type.booleanType = nbooleanType;
	}

	/**
	 * @param nIntegerType
	 */
	public static void setIntegerType(final IntegerType nIntegerType) {
		Type.integerType = nIntegerType;
	}

	/**
	 * @param nRealType
	 */
	public static void setRealType(final RealType nRealType) {
		Type.realType = nRealType;
	}

	/**
	 * @param nStringType
	 */
	public static void setStringType(final StringType nStringType) {
		Type.stringType = nStringType;
	}

	public static CharacterType getCharacterType() {
		return Type.characterType;
	}

	/**
	 * @param nCharType
	 */
	public static void setCharacterType(final CharacterType nCharType) {
		Type.characterType = nCharType;
	}

	public static void setExtendedType(final RealType extendedType) {
		Type.extendedType = extendedType;
	}

	public static RealType getExtendedType() {
		return Type.extendedType;
	}

	public static void setInt64Type(final IntegerType bigIntType) {
		Type.int64Type = bigIntType;
	}

	public static IntegerType getInt64Type() {
		return Type.int64Type;
	}

	/**
	 * Every type subclass appends its own segment after "/Type/".
	 */
	public String getSymbolTypeCheckerIdentifier() {

		return super.getSymbolTypeCheckerIdentifier() + "/Type/";
	}
}
