/*
 * Asks the driver for the column as a Float; nothing else.
 */
package com.quabevel.pro.platform.commonapi.query.execution.reader.converter;

public class FloatJdbcValueConverter extends JdbcValueConverter {
    public FloatJdbcValueConverter() {
        super(Float.class);
    }
}
