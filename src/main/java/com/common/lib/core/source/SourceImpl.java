/*
 * Final, empty implementation of SourceContract that adds no state or behavior.
 */
package com.common.lib.core.source;

public final class SourceImpl implements SourceContract {
}
