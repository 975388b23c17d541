package de.elronia.delphi;

/**
 * The statement mapper that OPProjectManager hands out.
 */
public class GeneralMapper {
}
