/*
 * getByIndex counts from 0, so the query's first column is index 0, and an index past the last
 * column throws IndexOutOfBoundsException.
 */
package com.quabevel.pro.platform.commonapi.query.execution.reader;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * The values of one row; a SQL NULL is a null value.
 */
@Getter
@AllArgsConstructor
public class Row {
    private final List<Object> values;

    public Object getByIndex(int index) {
        return values.get(index);
    }
}
