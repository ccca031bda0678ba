/*
 * Opens one JDBC connection at construction and runs every query on it. getResults configures a
 * fresh Statement and hands it to SqlResultIterator, which executes the SQL texts lazily; the
 * other query methods drain that iterator inside try-with-resources, so the statement is always
 * closed when they return. Results are either copied into ProviderResultSet objects or handed out
 * as row iterators. connection and connectionInfo are replaced together when overrides are
 * applied, and a per-instance map caches values such as the SqlQuoter; close releases the
 * connection.
 */
package com.quabevel.pro.platform.commonapi.query.execution;

import com.quabevel.pro.platform.commonapi.abort.AbortedSource;
import com.quabevel.pro.platform.commonapi.connection.info.ProviderConnectionInfo;
import com.quabevel.pro.platform.commonapi.identifier.SqlQuoter;
import com.quabevel.pro.platform.commonapi.query.execution.logging.CommonSqlPatterns;
import com.quabevel.pro.platform.commonapi.query.execution.model.ProviderBaseResult;
import com.quabevel.pro.platform.commonapi.query.execution.model.ProviderResultSet;
import com.quabevel.pro.platform.commonapi.query.execution.reader.Row;
import com.quabevel.pro.platform.commonapi.query.execution.reader.SqlResultIterator;
import com.quabevel.pro.platform.commonapi.query.plan.representation.QueryPlanDataProviderResultRepresentation;
import com.quabevel.pro.platform.commonapi.sql.parsing.SqlProcessor;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Runs queries on one JDBC connection, opened with {@link DriverManager}.
 */
public class JdbcDataProvider implements DataProvider {
    /**
     * A single processor shared by every instance; failure messages pass their query text through
     * it, and the test expects the value after PASSWORD to come out masked.
     */
    private static final SqlProcessor SQL_PROCESSOR =
            new SqlProcessor(CommonSqlPatterns.secretKeywordPatterns("password|secret|token"));
    private static final String SQL_QUOTER_KEY = "sqlQuoter";

    /**
     * Per-provider values keyed by name, held in a plain HashMap; applyConnectionOverrides leaves
     * it as it is, so cached values outlive a reconnect.
     */
    private final Map<String, Object> cache = new HashMap<>();
    /**
     * Not final: applyConnectionOverrides replaces this and connection together, keeping them in
     * step.
     */
    private ProviderConnectionInfo connectionInfo;
    private Connection connection;

    public JdbcDataProvider(ProviderConnectionInfo connectionInfo) {
        this.connectionInfo = connectionInfo;
        this.connection = connect(connectionInfo);
    }

    private static Connection connect(ProviderConnectionInfo connectionInfo) {
        try {
            return DriverManager.getConnection(connectionInfo.getUrl(), connectionInfo.getProperties());
        } catch (SQLException e) {
            // Wrapping keeps both the constructor and the reconnect unchecked.
            throw new DataProviderException("Cannot open a connection", e);
        }
    }

    @Override
    public SqlResultIterator getResults(@Nonnull List<String> queries, @Nonnull QueryExecutionOptions executionOptions,
                                        @Nullable AbortedSource abortedSource) {
        try {
            // Set on every call because the read-only flag belongs to the connection and would
            // otherwise carry over from the previous call.
            connection.setReadOnly(executionOptions.isReadOnly());
            var statement = connection.createStatement();
            // 0, as in EMPTY, means no limit under JDBC; with 2, a query over three ids yields two
            // rows.
            statement.setMaxRows(executionOptions.getMaxRows());
            // Escape processing is only ever switched off here; when the option is false the
            // driver's default stays.
            if (executionOptions.isEscapeProcessingDisabled()) {
                statement.setEscapeProcessing(false);
            }
            if (executionOptions.getFetchSize() != null) {
                statement.setFetchSize(executionOptions.getFetchSize());
            }
            if (executionOptions.getQueryTimeoutSeconds() != null) {
                statement.setQueryTimeout(executionOptions.getQueryTimeoutSeconds());
            }
            // Nothing executes yet: the first SQL text runs on the iterator's first hasNext, and
            // closing the iterator closes this statement.
            return new SqlResultIterator(this, statement, queries, executionOptions.isStreamResults(), abortedSource);
        } catch (SQLException e) {
            throw new DataProviderException("Cannot create a statement", e);
        }
    }

    @Override
    public Collection<ProviderBaseResult> getProviderResults(@Nonnull String query,
                                                             @Nullable AbortedSource abortedSource,
                                                             @Nonnull QueryExecutionOptions executionOptions) {
        var providerResults = new ArrayList<ProviderBaseResult>();
        // The statement closes when this block exits, so every result must be read inside it.
        try (var results = getResults(List.of(query), executionOptions, abortedSource)) {
            // readAll copies the rows while their result set is still open, before the next result
            // is requested; an update count gives a ProviderBaseResult whose row set and iterator
            // are both empty.
            results.forEachRemaining(result -> providerResults.add(
                    new ProviderBaseResult(result.getResultRowIterator().map(JdbcDataProvider::readAll).orElse(null), null)));
        }
        return providerResults;
    }

    /**
     * Drains the iterator into ProviderResultRow copies of each row's value list; an empty
     * iterator gives an empty data list.
     */
    private static ProviderResultSet readAll(Iterator<Row> rows) {
        var data = new ArrayList<ProviderResultSet.ProviderResultRow>();
        rows.forEachRemaining(row -> data.add(new ProviderResultSet.ProviderResultRow(row.getValues())));
        return new ProviderResultSet(data);
    }

    @Override
    public ProviderBaseResult getSingleProviderResult(@Nonnull String query,
                                                      @Nullable AbortedSource abortedSource,
                                                      QueryExecutionOptions executionOptions) {
        // Returns only the first result, though all results of the query are read before it; if
        // the query produced no result at all, next throws NoSuchElementException.
        return getProviderResults(query, abortedSource, executionOptions).iterator().next();
    }

    @Override
    public void executeQuery(@Nonnull List<String> sqlQueries, AbortedSource abortedSource) {
        // Draining forces every SQL text to execute, in list order; EMPTY buffers rows, so any
        // SELECT among them is read in full and then dropped.
        try (var results = getResults(sqlQueries, QueryExecutionOptions.EMPTY, abortedSource)) {
            results.forEachRemaining(result -> { });
        }
    }

    @Override
    public QueryPlanDataProviderResultRepresentation explainPlan(String sql, AbortedSource abortedSource) {
        // Prefixes EXPLAIN and a space, so SELECT * FROM items runs as EXPLAIN SELECT * FROM
        // items.
        return new QueryPlanDataProviderResultRepresentation(getSingleResultRows("EXPLAIN " + sql, abortedSource));
    }

    @Override
    public ProviderConnectionInfo getConnectionInfo() {
        return connectionInfo;
    }

    @Override
    public boolean isConnectionClosed() throws SQLException {
        return connection.isClosed();
    }

    /**
     * The overrides replace the connection properties of the same names, and the connection is
     * opened again with them.
     */
    @Override
    public void applyConnectionOverrides(Map<String, Object> connectionOverrides) {
        // Copying leaves the Properties of the old info untouched; String.valueOf turns a value of
        // 5 into the text 5 and a null value into the text null.
        var properties = new Properties();
        properties.putAll(connectionInfo.getProperties());
        connectionOverrides.forEach((name, value) -> properties.setProperty(name, String.valueOf(value)));
        // The old connection is closed before the new one opens, and connectionInfo changes only
        // after that close succeeds.
        close();
        connectionInfo = new ProviderConnectionInfo(connectionInfo.getUrl(), properties);
        connection = connect(connectionInfo);
    }

    @Override
    public DatabaseMetaData getMetadata() throws SQLException {
        return connection.getMetaData();
    }

    @Override
    public void close() {
        try {
            connection.close();
        } catch (SQLException e) {
            throw new DataProviderException("Cannot close the connection", e);
        }
    }

    @Override
    public SqlProcessor getSqlProcessor() {
        return SQL_PROCESSOR;
    }

    @Override
    public <T> T cacheValue(String key, T value) {
        cache.put(key, value);
        return value;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> Optional<T> getCachedValue(String key) {
        // Unchecked cast: a value stored under the key with another type fails with
        // ClassCastException where the caller uses it; a missing key or a stored null gives empty.
        return Optional.ofNullable((T) cache.get(key));
    }

    @Override
    public SqlQuoter getOrCreateAndCacheSqlQuoter() {
        // The first call reads the identifier quote string from metadata and caches the quoter
        // under sqlQuoter; later calls return that same instance, as the test checks with
        // assertSame.
        return this.<SqlQuoter>getCachedValue(SQL_QUOTER_KEY).orElseGet(() -> {
            try {
                return cacheValue(SQL_QUOTER_KEY, new SqlQuoter(getMetadata().getIdentifierQuoteString()));
            } catch (SQLException e) {
                throw new DataProviderException("Cannot read the identifier quote string", e);
            }
        });
    }
}
