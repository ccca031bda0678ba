/*
 * Creates an H2 in-memory table, fills it, then reads it three ways through the provider, as one
 * value, one row and a per-row callback, and finally prints a masked SQL text.
 */
package com.quabevel.pro.platform.commonapi.query.execution;

import com.quabevel.pro.platform.commonapi.connection.info.ProviderConnectionInfo;

import java.util.List;
import java.util.Properties;

/**
 * The README's example: runs a JdbcDataProvider on H2 in memory.
 */
public class JdbcDataProviderExample {
    public static void main(String[] args) {
        var properties = new Properties();
        properties.setProperty("user", "sa");
        // try-with-resources closes the provider and with it the only connection, which ends this
        // in-memory database.
        try (var provider = new JdbcDataProvider(new ProviderConnectionInfo("jdbc:h2:mem:example", properties))) {
            provider.executeQuery(List.of(
                    "CREATE TABLE cities (name VARCHAR(20), population INT)",
                    "INSERT INTO cities VALUES ('Oslo', 709000), ('Bergen', 291000), ('Tromso', 77000)"), null);
            // Prints 3, the number of inserted rows.
            System.out.println("Cities: " + provider.getSingleValueOrThrow("SELECT COUNT(*) FROM cities", null));
            // Only the first row of the sorted query is taken, the one with population 709000.
            System.out.println("Largest: " + provider.getSingleRowOrThrow(
                    "SELECT * FROM cities ORDER BY population DESC", null).getValues());
            provider.processSingleResultSetRows("SELECT name, population FROM cities ORDER BY name",
                    row -> System.out.println("Row: " + row.getValues()), null);
            System.out.println("Masked: " + provider.getSqlProcessor().process("CREATE USER bob PASSWORD 'hunter2'"));
        }
    }
}
