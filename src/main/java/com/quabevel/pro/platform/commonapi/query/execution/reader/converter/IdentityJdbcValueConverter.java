/*
 * Overrides convert to call the one-argument getObject, so each value keeps whatever class the
 * driver picks; the Object.class passed to the superclass is never used.
 */
package com.quabevel.pro.platform.commonapi.query.execution.reader.converter;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Returns the driver's own object for the column unchanged.
 */
public class IdentityJdbcValueConverter extends JdbcValueConverter {
    public IdentityJdbcValueConverter() {
        super(Object.class);
    }

    @Override
    public Object convert(ResultSet resultSet, int columnIndex) throws SQLException {
        return resultSet.getObject(columnIndex);
    }
}
