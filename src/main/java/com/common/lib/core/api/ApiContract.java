/*
 * Empty interface with no methods; implementers take on no obligations.
 */
package com.common.lib.core.api;

public interface ApiContract {
}
