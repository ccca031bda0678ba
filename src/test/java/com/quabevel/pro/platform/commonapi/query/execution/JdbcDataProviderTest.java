/*
 * Runs JdbcDataProvider against a fresh H2 in-memory database per test, seeded with three items,
 * and checks reading values, rows and streams, statement order, result kinds, Java types per
 * column, options, aborts, EXPLAIN, quoting, reconnecting with overrides and masking of secrets in
 * errors.
 */
package com.quabevel.pro.platform.commonapi.query.execution;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quabevel.pro.common.exceptions.QuabevelRequiredRowNotObtainedException;
import com.quabevel.pro.platform.commonapi.abort.AbortedSource;
import com.quabevel.pro.platform.commonapi.connection.info.ProviderConnectionInfo;
import com.quabevel.pro.platform.commonapi.query.execution.model.ProviderResultSet;
import com.quabevel.pro.platform.commonapi.query.execution.reader.Row;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class JdbcDataProviderTest {
    private static final String IDS = "SELECT id FROM items ORDER BY id";
    private JdbcDataProvider provider;

    @BeforeEach
    void open() {
        var properties = new Properties();
        properties.setProperty("user", "sa");
        // A random name gives each test its own database; DB_CLOSE_DELAY=-1 keeps it alive while
        // no connection is open, which the reconnect in applyConnectionOverrides needs.
        provider = new JdbcDataProvider(new ProviderConnectionInfo(
                "jdbc:h2:mem:" + UUID.randomUUID() + ";DB_CLOSE_DELAY=-1", properties));
        provider.executeQuery(List.of(
                "CREATE TABLE items (id INT PRIMARY KEY, name VARCHAR(20))",
                "INSERT INTO items VALUES (1, 'one'), (2, 'two'), (3, 'three')"), null);
    }

    @AfterEach
    void close() {
        provider.close();
    }

    /**
     * Reads the single result's rows and keeps only their value lists, for plain list comparison.
     */
    private List<List<Object>> rows(String query, QueryExecutionOptions options) {
        return provider.getSingleResultRows(query, null, options).stream().map(Row::getValues).toList();
    }

    @Test
    void readsSingleValueRowAndRows() {
        assertEquals(Optional.of("two"), provider.getSingleValue("SELECT name FROM items WHERE id = 2", null));
        // Only the first of three rows is returned, and INT comes back as the Integer 1.
        assertEquals(List.of(1, "one"), provider.getSingleRow("SELECT * FROM items ORDER BY id", null).orElseThrow().getValues());
        assertEquals(List.of(List.of(1), List.of(2), List.of(3)), rows(IDS, QueryExecutionOptions.EMPTY));
        // COUNT(*) is BIGINT in H2, so the value is a Long.
        assertEquals(3L, (Long) provider.getSingleValueOrThrow("SELECT COUNT(*) FROM items", null));
    }

    @Test
    void missingRowOrValueThrows() {
        var noRows = "SELECT * FROM items WHERE id = 9";
        // Without a supplier the default message is used; with one, the supplier's text replaces
        // it.
        assertEquals("Single row query did not return any rows", assertThrows(QuabevelRequiredRowNotObtainedException.class,
                () -> provider.getSingleRowOrThrow(noRows, null)).getMessage());
        assertEquals("no item 9", assertThrows(QuabevelRequiredRowNotObtainedException.class,
                () -> provider.getSingleRowOrThrow(noRows, null, () -> "no item 9")).getMessage());
        // SELECT NULL returns a row whose only value is null, and the test expects
        // DataProviderException rather than the row exception.
        assertThrows(DataProviderException.class, () -> provider.getSingleValueOrThrow("SELECT NULL", null));
    }

    @Test
    void executesStatementsInOrder() {
        // The DELETE runs before the UPDATE, so only item 1 remains, and it is renamed.
        provider.executeQuery(List.of("DELETE FROM items WHERE id > 1", "UPDATE items SET name = 'uno'"), null);
        assertEquals(List.of(List.of(1, "uno")), rows("SELECT * FROM items", QueryExecutionOptions.EMPTY));
    }

    @Test
    void yieldsResultSetsAndUpdateCounts() {
        // Both texts share one statement; the UPDATE runs only when the second result is
        // requested, after the id rows were read.
        try (var results = provider.getResults(List.of(IDS, "UPDATE items SET name = 'x'"), QueryExecutionOptions.EMPTY, null)) {
            var ids = new ArrayList<Object>();
            results.next().getResultRowIterator().orElseThrow().forEachRemaining(row -> ids.add(row.getByIndex(0)));
            assertEquals(List.of(1, 2, 3), ids);
            var update = results.next();
            // An update count arrives as a result with neither form filled.
            assertTrue(update.getResultRowIterator().isEmpty() && update.getResultSet().isEmpty());
            // The UPDATE's count was its only result, so getMoreResults ends the sequence.
            assertFalse(results.hasNext());
        }
        assertEquals(Optional.of("x"), provider.getSingleValue("SELECT name FROM items WHERE id = 3", null));
    }

    @Test
    void streamsEveryRowToConsumer() {
        var ids = new ArrayList<Object>();
        provider.processSingleResultSetRows(IDS, row -> ids.add(row.getByIndex(0)), null);
        assertEquals(List.of(1, 2, 3), ids);
    }

    @Test
    void readsColumnsAsTheirJavaTypes() {
        // One column per mapped JDBC type plus a nullable INTEGER, read back as a single row.
        provider.executeQuery(List.of(
                "CREATE TABLE typed (t TINYINT, s SMALLINT, i INTEGER, b BIGINT, r REAL, d DOUBLE PRECISION,"
                        + " n DECIMAL(5, 2), f BOOLEAN, v VARBINARY(2), c VARCHAR(3), z INTEGER)",
                "INSERT INTO typed VALUES (1, 2, 3, 4, 1.5, 2.5, 3.25, TRUE, X'0102', 'txt', NULL)"), null);
        var values = provider.getSingleRowOrThrow("SELECT * FROM typed", null).getValues();

        // Arrays.asList because List.of rejects nulls; each value must also have the exact Java
        // class, since boxed numbers of different classes are never equal.
        assertEquals(Arrays.asList((byte) 1, (short) 2, 3, 4L, 1.5f, 2.5d, new BigDecimal("3.25"), true),
                values.subList(0, 8));
        // Byte arrays compare by identity under equals, so their contents are compared with
        // assertArrayEquals.
        assertArrayEquals(new byte[] {1, 2}, (byte[]) values.get(8));
        assertEquals(Arrays.asList("txt", null), values.subList(9, 11));
    }

    @Test
    void maxRowsLimitsRows() {
        // maxRows 2 caps the three ids at two.
        assertEquals(2, rows(IDS, new QueryExecutionOptions(2, false, false, false, null, null)).size());
    }

    @Test
    void abortedSourceStopsTheRun() {
        var checks = new AtomicInteger();
        // The first check returns false and the second true, so the first DELETE runs and the
        // second never executes.
        AbortedSource abortAfterFirst = () -> checks.incrementAndGet() > 1;
        assertThrows(DataProviderException.class, () -> provider.executeQuery(
                List.of("DELETE FROM items WHERE id = 1", "DELETE FROM items"), abortAfterFirst));
        // Item 1 is gone while items 2 and 3 remain, showing the abort came before the full
        // DELETE.
        assertEquals(List.of(List.of(2), List.of(3)), rows(IDS, QueryExecutionOptions.EMPTY));
    }

    @Test
    void explainsPlan() {
        var plan = provider.explainPlan("SELECT * FROM items", null).getRows();
        // H2 upper-cases unquoted names, so the plan text names ITEMS.
        assertTrue(plan.iterator().next().getByIndex(0).toString().contains("ITEMS"));
    }

    @Test
    void namesProduct() throws Exception {
        assertEquals("H2", provider.getProduct().getName());
    }

    @Test
    void quoterQuotesAndIsCached() {
        var quoter = provider.getOrCreateAndCacheSqlQuoter();
        // The embedded double quote is doubled inside the outer quotes.
        assertEquals("\"a\"\"b\"", quoter.quote("a\"b"));
        assertSame(quoter, provider.getOrCreateAndCacheSqlQuoter());
    }

    @Test
    void connectionOverrideTakesEffectAfterReconnect() {
        provider.executeQuery(List.of("CREATE SCHEMA other", "CREATE TABLE other.items (id INT)"), null);
        // The override reaches H2 only through the new connection, which starts in schema OTHER.
        provider.applyConnectionOverrides(Map.of("SCHEMA", "OTHER"));
        assertEquals("OTHER", provider.getConnectionInfo().getProperties().getProperty("SCHEMA"));
        // other.items is empty, so a count of 0 shows that unqualified names now resolve in OTHER.
        assertEquals(0L, (Long) provider.getSingleValueOrThrow("SELECT COUNT(*) FROM items", null));
    }

    @Test
    void failureRevealsNoPassword() {
        // The trailing NONSENSE makes the statement fail, so the error goes through the masking
        // path.
        var error = assertThrows(DataProviderException.class,
                () -> provider.executeQuery("CREATE USER bob PASSWORD 'hunter2' NONSENSE", null));
        assertTrue(error.getMessage().contains("PASSWORD '*****'"), error.getMessage());
        assertTrue(error.getCause().getMessage().contains("'*****'"), error.getCause().getMessage());
        // Walks the whole cause chain, since the secret could appear in any level's toString.
        for (Throwable t = error; t != null; t = t.getCause()) {
            assertFalse(t.toString().contains("hunter2"), t.toString());
        }
    }
}
