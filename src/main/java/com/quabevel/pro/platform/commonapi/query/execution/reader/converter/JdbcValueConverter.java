/*
 * Subclasses only choose the class passed to getObject(index, type); the driver performs the
 * conversion, or throws SQLException when it cannot, and that exception reaches the caller.
 */
package com.quabevel.pro.platform.commonapi.query.execution.reader.converter;

import java.sql.ResultSet;
import java.sql.SQLException;

import lombok.AllArgsConstructor;

/**
 * Reads one column of the current row as its Java type; a SQL NULL gives null.
 */
@AllArgsConstructor
public class JdbcValueConverter {
    private final Class<?> type;

    public Object convert(ResultSet resultSet, int columnIndex) throws SQLException {
        return resultSet.getObject(columnIndex, type);
    }
}
