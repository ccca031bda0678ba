/*
 * Asks the driver for the column as a Boolean; nothing else.
 */
package com.quabevel.pro.platform.commonapi.query.execution.reader.converter;

public class BooleanJdbcValueConverter extends JdbcValueConverter {
    public BooleanJdbcValueConverter() {
        super(Boolean.class);
    }
}
