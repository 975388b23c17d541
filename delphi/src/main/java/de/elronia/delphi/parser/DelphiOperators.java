/*
 * Works out the result type of Delphi operator expressions from their operand types, with one
 * static method per operator that takes the left and right types or a single type. The nil type
 * marks an invalid combination: a nil operand in the arithmetic methods yields nil, and any
 * operand pair no branch matches falls through to Type.getNilType(). Comparison, is and in methods
 * return the boolean type without inspecting operands. The methods share no state and can be
 * called in any order.
 */
package de.elronia.delphi.parser;

import de.elronia.delphi.symbols.types.PointerType;
import de.elronia.delphi.types.Type;

/**
 * <p>Title: DelphiOperators</p>
 */
public class DelphiOperators
{
    /**
     * Numbers resolve by assignment compatibility: when type1.isAssignmentCompatible(type2) holds
     * the result is type2, otherwise type1. A pointer whose base is a character type plus an
     * integer keeps the pointer type in either operand order. Each PointerType cast is reached
     * only after isPointerType() has passed through short-circuit evaluation.
     */
    public static Type plus(Type type1, Type type2)
    {
        if (type1.isNilType() || type2.isNilType())
            return Type.getNilType();
        else if (type1.isNumber() && type2.isNumber())
        {
            if (type1.isAssignmentCompatible(type2))
                return type2;
            else
                return type1;
        }
        else if ((type1.isStringType() || type1.isPackedStringType()
                  || type1.isCharacterType()) &&
                 (type2.isStringType() || type2.isPackedStringType()
                  || type2.isCharacterType()))
        {
            if (type1.isAssignmentCompatible(type2))
                return type2;
            else
                return type1;
        }
        else if (type1.isPointerType() &&
                 ((PointerType) type1).getBaseType().isCharacterType() &&
                 type2.isIntegerType())
            return type1;
        else if (type2.isPointerType() &&
                 ((PointerType) type2).getBaseType().isCharacterType() &&
                 type1.isIntegerType())
            return type2;
        else if (type1.isSetType() && type2.isSetType())
            return type1;
        return Type.getNilType();
    }

    /**
     * Follows plus for numbers and sets, but only a character pointer on the left may take an
     * integer. Two character pointers subtracted give Integer, a distance rather than a pointer.
     */
    static Type minus(Type type1, Type type2)
    {
        if (type1.isNilType() || type2.isNilType())
            return Type.getNilType();
        else if (type1.isNumber() && type2.isNumber())
        {
            if (type1.isAssignmentCompatible(type2))
                return type2;
            else
                return type1;
        }
        else if ((type1.isPointerType() &&
                  ((PointerType) type1).getBaseType().isCharacterType() &&
                  type2.isIntegerType()))
            return type1;
        else if (type1.isPointerType() && type2.isPointerType() &&
                 ((PointerType) type1).getBaseType().isCharacterType() &&
                 ((PointerType) type2).getBaseType().isCharacterType())
            return Type.getIntegerType();
        else if (type1.isSetType() && type2.isSetType())
            return type1;
        return Type.getNilType();
    }

    /**
     * Only numbers and sets are accepted, and numbers use the same compatibility choice as plus.
     */
    static Type multiply(Type type1, Type type2)
    {
        if (type1.isNilType() || type2.isNilType())
            return Type.getNilType();
        else if (type1.isNumber() && type2.isNumber())
        {
            if (type1.isAssignmentCompatible(type2))
                return type2;
            else
                return type1;
        }
        else if (type1.isSetType() && type2.isSetType())
            return type1;
        return Type.getNilType();
    }

    /**
     * Any real operand makes the result Extended; otherwise an Int64 operand makes it Int64, else
     * Integer. For example, Int64 / Integer gives Int64, and Integer / Double gives Extended.
     */
    static Type divide(Type type1, Type type2)
    {
        if (type1.isNilType() || type2.isNilType())
            return Type.getNilType();
        else if (type1.isNumber() && type2.isNumber())
        {
            if (type1.isRealType() || type2.isRealType())
                return Type.getExtendedType();
            else if (type1.isInt64() || type2.isInt64())
                return Type.getInt64Type();
            return Type.getIntegerType(); // even if the types are not integers after the division
        }
        return Type.getNilType();
    }

    /**
     * Serves integer-only operators: the result is the left operand's type, or nil if either side
     * is not an integer.
     */
    static Type integer(Type type1, Type type2)
    {
        if (type1.isIntegerType() && type2.isIntegerType())
            return type1;
        return Type.getNilType();
    }

    /**
     * Two booleans give type1. For integers the compatibility choice is the reverse of plus: type1
     * when type1.isAssignmentCompatible(type2) holds, otherwise type2.
     */
    static Type and(Type type1, Type type2)
    {
        if (type1.isBoolean() && type2.isBoolean())
            return type1;
        else if (type1.isIntegerType() && type2.isIntegerType())
        {
            if (type1.isAssignmentCompatible(type2))
                return type1;
            else
                return type2;
        }
        else
            return Type.getNilType();
    }

    /**
     * Delegates to and, so the boolean and integer rules are identical.
     */
    static Type or(Type type1, Type type2)
    {
        return DelphiOperators.and(type1, type2); // same calculation rules :)
    }

    static Type xor(Type type1, Type type2)
    {
        return DelphiOperators.and(type1, type2); // same calculation rules :)
    }

    /**
     * Boolean and integer operands keep their own type; anything else gives nil.
     */
    static Type not(Type type)
    {
        if (type.isBoolean())
            return type;
        else if (type.isIntegerType())
            return type;
        return Type.getNilType();
    }

    /**
     * The shift count's type never affects the result, which is always the left operand's type
     * when both are integers.
     */
    static Type shift(Type type1, Type type2)
    {
        if (type1.isIntegerType() && type2.isIntegerType())
            return type1;
        return Type.getNilType();
    }

    static Type inEquality(Type type1, Type type2)
    {
        return Type.getBooleanType();
    }

    static Type equality(Type type1, Type type2)
    {
        return Type.getBooleanType();
    }

    static Type lesser(Type type1, Type type2)
    {
        return Type.getBooleanType();
    }

    static Type lesserOrEqual(Type type1, Type type2)
    {
        return Type.getBooleanType();
    }

    static Type greater(Type type1, Type type2)
    {
        return Type.getBooleanType();
    }

    static Type isA(Type type1, Type type2)
    {
        return Type.getBooleanType();
    }

    /**
     * The cast's result is the target type given on the right, whatever the left operand is.
     */
    static Type as(Type type1, Type type2)
    {
        return type2;
    }

    static Type greaterOrEqual(Type type1, Type type2)
    {
        return Type.getBooleanType();
    }

    static Type unaryPlus(Type type)
    {
        if (type.isNumber())
            return type;
        return Type.getNilType();
    }

    /**
     * Keeps the operand's type, so a negated integer stays an integer type.
     */
    static Type unaryMinus(Type type)
    {
        if (type.isNumber())
            return type;
        return Type.getNilType();
    }

    static Type inSet(Type type1, Type type2)
    {
        return Type.getBooleanType();
    }

    /**
     * The type is matched by the class name string before the cast, and a null type gives nil
     * instead of failing.
     */
    static Type dereference(Type type)
    {
        // only pointer types can be dereferenced
        if (type != null && type.isInstanceOf("PointerType"))
            return ((PointerType) type).getBaseType();
        return Type.getNilType();
    }

    static Type addressOp(Type type)
    {
        return new PointerType("@"+type.getName(), type);
    }

}
