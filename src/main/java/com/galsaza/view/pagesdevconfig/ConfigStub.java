/*
 * Declares an empty public class with no members or behavior.
 */
package com.galsaza.view.pagesdevconfig;

public class ConfigStub {
}
