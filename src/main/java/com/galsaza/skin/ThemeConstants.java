/*
 * Declares an empty class with no fields or methods.
 */
package com.galsaza.skin;

public class ThemeConstants {
}
