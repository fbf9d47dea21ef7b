/*
 * Like DelegateWrapper, it accepts a contract in its constructor and discards it.
 */
package com.common.lib.core.wrapper;

public class ForwardingWrapper implements WrapperContract {
    public ForwardingWrapper(WrapperContract contract) {

    }
}
