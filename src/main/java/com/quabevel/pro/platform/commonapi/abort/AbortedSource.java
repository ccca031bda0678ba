/*
 * Polled before each SQL text runs; true makes the run throw DataProviderException.
 */
package com.quabevel.pro.platform.commonapi.abort;

public interface AbortedSource {
    boolean isAborted();
}
