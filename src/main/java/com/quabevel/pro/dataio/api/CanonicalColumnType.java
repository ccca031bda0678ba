/*
 * Column types shared by every platform; SqlResultIterator maps JDBC type codes onto a subset of
 * them and sends every code it does not list to STRING.
 */
package com.quabevel.pro.dataio.api;

/**
 * Column types that every data source is read into, independent of the platform.
 */
public enum CanonicalColumnType {
    BOOL,
    INT8,
    UINT8,
    INT16,
    UINT16,
    INT32,
    UINT32,
    INT64,
    UINT64,
    FLOAT16,
    FLOAT32,
    FLOAT64,
    DECIMAL,
    DATE,
    TIME,
    TIMESTAMP,
    TIMESTAMPTZ,
    STRING,
    BINARY,
    INTERVAL_YEARS_MONTHS,
    INTERVAL_DAYS_NANOSECONDS
}
