/*
 * Implements WrapperContract; the constructor takes another contract but neither stores nor uses
 * it.
 */
package com.common.lib.core.wrapper;

public class DelegateWrapper implements WrapperContract {
    public DelegateWrapper(WrapperContract contract) {

    }
}
