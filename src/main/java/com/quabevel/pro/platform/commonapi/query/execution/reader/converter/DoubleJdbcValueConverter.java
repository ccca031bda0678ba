/*
 * Asks the driver for the column as a Double; nothing else.
 */
package com.quabevel.pro.platform.commonapi.query.execution.reader.converter;

public class DoubleJdbcValueConverter extends JdbcValueConverter {
    public DoubleJdbcValueConverter() {
        super(Double.class);
    }
}
