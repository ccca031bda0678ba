/*
 * Asks the driver for the column as a Byte; nothing else.
 */
package com.quabevel.pro.platform.commonapi.query.execution.reader.converter;

public class ByteJdbcValueConverter extends JdbcValueConverter {
    public ByteJdbcValueConverter() {
        super(Byte.class);
    }
}
