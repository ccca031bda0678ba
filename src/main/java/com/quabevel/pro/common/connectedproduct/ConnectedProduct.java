/*
 * Holds the product name and version a connection's database reports; of reads both from the JDBC
 * metadata and passes any SQLException on to its caller.
 */
package com.quabevel.pro.common.connectedproduct;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;

import lombok.Value;

/**
 * The database product that a connection reaches.
 */
@Value
public class ConnectedProduct {
    String name;
    String version;

    public static ConnectedProduct of(DatabaseMetaData metaData) throws SQLException {
        return new ConnectedProduct(metaData.getDatabaseProductName(), metaData.getDatabaseProductVersion());
    }
}
