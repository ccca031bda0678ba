/*
 * Asks the driver for the column as a Short; nothing else.
 */
package com.quabevel.pro.platform.commonapi.query.execution.reader.converter;

public class ShortJdbcValueConverter extends JdbcValueConverter {
    public ShortJdbcValueConverter() {
        super(Short.class);
    }
}
