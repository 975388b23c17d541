/*
 * Declares an empty class with no fields or methods.
 */
package de.elronia.waves.is.frontend.web.view;

public class User {

}
