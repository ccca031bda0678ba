/*
 * Asks the driver for the column as a BigDecimal, adding no conversion of its own.
 */
package com.quabevel.pro.platform.commonapi.query.execution.reader.converter;

import java.math.BigDecimal;

public class BigDecimalJdbcValueConverter extends JdbcValueConverter {
    public BigDecimalJdbcValueConverter() {
        super(BigDecimal.class);
    }
}
