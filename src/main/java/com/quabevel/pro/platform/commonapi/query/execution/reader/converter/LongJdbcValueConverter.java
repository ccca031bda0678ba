/*
 * Asks the driver for the column as a Long; nothing else.
 */
package com.quabevel.pro.platform.commonapi.query.execution.reader.converter;

public class LongJdbcValueConverter extends JdbcValueConverter {
    public LongJdbcValueConverter() {
        super(Long.class);
    }
}
