/*
 * Asks the driver for the column as a String; nothing else.
 */
package com.quabevel.pro.platform.commonapi.query.execution.reader.converter;

public class StringJdbcValueConverter extends JdbcValueConverter {
    public StringJdbcValueConverter() {
        super(String.class);
    }
}
