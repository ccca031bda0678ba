/*
 * Rows read fully into memory; ProviderResultRow exists only to give such rows their own type,
 * used by result sets and query plans.
 */
package com.quabevel.pro.platform.commonapi.query.execution.model;

import com.quabevel.pro.platform.commonapi.query.execution.reader.Row;

import java.util.List;

import lombok.Value;

@Value
public class ProviderResultSet {
    List<ProviderResultRow> data;

    public static class ProviderResultRow extends Row {
        public ProviderResultRow(List<Object> values) {
            super(values);
        }
    }
}
