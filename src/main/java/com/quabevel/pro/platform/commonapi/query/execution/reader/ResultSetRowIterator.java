/*
 * Fits a JDBC cursor to the hasNext/next contract: hasNext advances the cursor at most once per
 * row and remembers the answer, and next reads the current row through the converters, one per
 * column in order.
 */
package com.quabevel.pro.platform.commonapi.query.execution.reader;

import com.quabevel.pro.platform.commonapi.query.execution.DataProviderException;
import com.quabevel.pro.platform.commonapi.query.execution.reader.converter.JdbcValueConverter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import javax.annotation.Nullable;

import lombok.RequiredArgsConstructor;

/**
 * Reads the rows of a live result set as they are asked for, a column by its converter.
 */
@RequiredArgsConstructor
public class ResultSetRowIterator implements Iterator<Row> {
    private final ResultSet resultSet;
    private final List<JdbcValueConverter> converters;
    /**
     * Whether the result set stands on a row not yet handed out; null until it is moved.
     */
    @Nullable private Boolean onRow;

    @Override
    public boolean hasNext() {
        // Null means the cursor has not yet moved for the coming row; after the last row onRow
        // stays false, so further calls never call resultSet.next again.
        if (onRow == null) {
            try {
                onRow = resultSet.next();
            } catch (SQLException e) {
                throw new DataProviderException("Cannot read the next row", e);
            }
        }
        return onRow;
    }

    @Override
    public Row next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        // Cleared before reading so that the following hasNext advances; the values still come
        // from this row because nothing moves the cursor in between.
        onRow = null;
        var values = new ArrayList<Object>(converters.size());
        try {
            for (var i = 0; i < converters.size(); i++) {
                // JDBC columns count from 1, so the converter at list index 0 reads column 1.
                values.add(converters.get(i).convert(resultSet, i + 1));
            }
        } catch (SQLException e) {
            throw new DataProviderException("Cannot read a row", e);
        }
        return new Row(values);
    }
}
