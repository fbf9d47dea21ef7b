/*
 * Empty interface with no methods, shared by the wrapper classes in this package.
 */
package com.common.lib.core.wrapper;

public interface WrapperContract {
}
