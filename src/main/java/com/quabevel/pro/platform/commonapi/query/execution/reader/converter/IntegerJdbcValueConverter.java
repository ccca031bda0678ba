/*
 * Asks the driver for the column as an Integer; nothing else.
 */
package com.quabevel.pro.platform.commonapi.query.execution.reader.converter;

public class IntegerJdbcValueConverter extends JdbcValueConverter {
    public IntegerJdbcValueConverter() {
        super(Integer.class);
    }
}
