/*
 * Statement settings for one getResults call; the constructor takes them in field order.
 */
package com.quabevel.pro.platform.commonapi.query.execution;

import javax.annotation.Nullable;

import lombok.Value;

@Value
public class QueryExecutionOptions {
    /**
     * No row limit, writable, escape processing left to the driver, rows buffered, and driver
     * defaults for fetch size and timeout.
     */
    public static final QueryExecutionOptions EMPTY = new QueryExecutionOptions(0, false, false, false, null, null);

    /**
     * 0 means no limit.
     */
    int maxRows;
    boolean readOnly;
    boolean escapeProcessingDisabled;
    /**
     * Rows are read from the open result set as they are asked for, instead of all at once.
     */
    boolean streamResults;
    @Nullable Integer fetchSize;
    /**
     * null keeps the driver's default.
     */
    @Nullable Integer queryTimeoutSeconds;
}
