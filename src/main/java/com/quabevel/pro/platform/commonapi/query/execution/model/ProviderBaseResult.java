/*
 * Holds at most one of its two forms: getProviderResults fills only resultSet, and
 * SqlResultIterator fills only resultRowIterator.
 */
package com.quabevel.pro.platform.commonapi.query.execution.model;

import com.quabevel.pro.platform.commonapi.query.execution.reader.Row;

import java.util.Iterator;
import java.util.Optional;

import javax.annotation.Nullable;

import lombok.AllArgsConstructor;

/**
 * One result of a query: its rows read into a result set, or an iterator over them. Both are
 * empty for an update count.
 */
@AllArgsConstructor
public class ProviderBaseResult {
    @Nullable private final ProviderResultSet resultSet;
    /**
     * In streaming mode this reads a live JDBC result set, so it is usable only until the next
     * result is requested.
     */
    @Nullable private final Iterator<Row> resultRowIterator;

    public Optional<ProviderResultSet> getResultSet() {
        return Optional.ofNullable(resultSet);
    }

    public Optional<Iterator<Row>> getResultRowIterator() {
        return Optional.ofNullable(resultRowIterator);
    }
}
