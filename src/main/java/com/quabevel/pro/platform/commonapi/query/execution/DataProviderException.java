/*
 * Unchecked carrier for JDBC failures, with the SQLException kept as the cause, and for aborted
 * runs, which carry only a message.
 */
package com.quabevel.pro.platform.commonapi.query.execution;

public class DataProviderException extends RuntimeException {
    public DataProviderException(String message) {
        super(message);
    }

    public DataProviderException(String message, Throwable cause) {
        super(message, cause);
    }
}
