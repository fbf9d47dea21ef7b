/*
 * Empty class with no fields or methods, usable only as a base type.
 */
package com.common.lib.core.model;

public class ModelBase {
}
