package de.elronia.delphi.symbols.types;

import de.elronia.delphi.types.Type;

public class NilType extends Type {

	/*
	 * No initializer: Type's static initializer calls get() while this class
	 * is still being initialized, and an initializer would drop that instance.
	 */
	private static NilType instance;

	/**
	 * Constructor for NilType.
	 */
	public NilType() {
		super("nil");
	}

	/**
	 * @return the one nil type
	 */
	public static NilType get() {
		// Created lazily. isNilType compares by identity with this instance, so use get() rather
		// than the constructor.
		if (instance == null) {
			instance = new NilType();
		}
		return instance;
	}

	/* (non-Javadoc)
	 * @see de.elronia.delphi.symbols.Symbol#getSymbolTypeCheckerIdentifier()
	 */
	public String getSymbolTypeCheckerIdentifier() {
		return super.getSymbolTypeCheckerIdentifier() + "/NilType/";
	}
}
