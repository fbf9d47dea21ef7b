/*
 * Empty interface with no methods, implemented by SourceImpl in this package.
 */
package com.common.lib.core.source;

public interface SourceContract {
}
