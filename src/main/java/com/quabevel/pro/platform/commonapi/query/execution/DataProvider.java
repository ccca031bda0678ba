package com.quabevel.pro.platform.commonapi.query.execution;

import com.quabevel.pro.common.connectedproduct.ConnectedProduct;
import com.quabevel.pro.common.exceptions.QuabevelRequiredRowNotObtainedException;
import com.quabevel.pro.dataio.api.CanonicalColumnType;
import com.quabevel.pro.platform.commonapi.abort.AbortedSource;
import com.quabevel.pro.platform.commonapi.connection.info.ProviderConnectionInfo;
import com.quabevel.pro.platform.commonapi.identifier.SqlQuoter;
import com.quabevel.pro.platform.commonapi.query.execution.model.ProviderBaseResult;
import com.quabevel.pro.platform.commonapi.query.execution.model.ProviderResultSet;
import com.quabevel.pro.platform.commonapi.query.execution.reader.ResultSetRowIterator;
import com.quabevel.pro.platform.commonapi.query.execution.reader.Row;
import com.quabevel.pro.platform.commonapi.query.execution.reader.SqlResultIterator;
import com.quabevel.pro.platform.commonapi.query.execution.reader.converter.BigDecimalJdbcValueConverter;
import com.quabevel.pro.platform.commonapi.query.execution.reader.converter.BooleanJdbcValueConverter;
import com.quabevel.pro.platform.commonapi.query.execution.reader.converter.ByteJdbcValueConverter;
import com.quabevel.pro.platform.commonapi.query.execution.reader.converter.DoubleJdbcValueConverter;
import com.quabevel.pro.platform.commonapi.query.execution.reader.converter.FloatJdbcValueConverter;
import com.quabevel.pro.platform.commonapi.query.execution.reader.converter.IdentityJdbcValueConverter;
import com.quabevel.pro.platform.commonapi.query.execution.reader.converter.IntegerJdbcValueConverter;
import com.quabevel.pro.platform.commonapi.query.execution.reader.converter.JdbcValueConverter;
import com.quabevel.pro.platform.commonapi.query.execution.reader.converter.LongJdbcValueConverter;
import com.quabevel.pro.platform.commonapi.query.execution.reader.converter.ShortJdbcValueConverter;
import com.quabevel.pro.platform.commonapi.query.execution.reader.converter.StringJdbcValueConverter;
import com.quabevel.pro.platform.commonapi.query.plan.representation.QueryPlanDataProviderResultRepresentation;
import com.quabevel.pro.platform.commonapi.sql.parsing.SqlProcessor;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * close() is redeclared without a checked exception, so try-with-resources on a DataProvider needs
 * no catch for Exception.
 */
public interface DataProvider extends AutoCloseable {

    /**
     * Executes queries, returning an iterator over their results.
     *
     * @param queries       list of queries to execute
     * @param executionOptions options for query execution
     * @param abortedSource object to check if aborted.
     * @return result iterator
     */
    SqlResultIterator getResults(@Nonnull List<String> queries, @Nonnull QueryExecutionOptions executionOptions,
                                 @Nullable AbortedSource abortedSource);

    /**
     * Returns results for a query
     *
     * @param query  a SQL query
     * @param abortedSource object to check if aborted.
     * @return collection of {@link ProviderBaseResult}
     */
    Collection<ProviderBaseResult> getProviderResults(@Nonnull String query,
                                                      @Nullable AbortedSource abortedSource,
                                                      @Nonnull QueryExecutionOptions executionOptions);

    /**
     * The overloads without options pass QueryExecutionOptions.EMPTY, and each convenience method
     * below ends up calling this one.
     */
    ProviderBaseResult getSingleProviderResult(@Nonnull String query,
                                               @Nullable AbortedSource abortedSource,
                                               QueryExecutionOptions executionOptions);

    default ProviderBaseResult getSingleProviderResult(@Nonnull String query,
                                                       @Nullable AbortedSource abortedSource) {
        return getSingleProviderResult(query, abortedSource, QueryExecutionOptions.EMPTY);
    }

    /**
     * Returns the rows of the single provider result for query SQL, or an empty collection if it has no result set.
     *
     * @param query SQL query
     * @param abortedSource object to check if aborted.
     * @return obtained result
     */
    default Collection<ProviderResultSet.ProviderResultRow> getSingleResultRows(@Nonnull String query,
                                                                                @Nullable AbortedSource abortedSource,
                                                                                QueryExecutionOptions executionOptions) {
        // A result without a result set gives an empty immutable list, not null, so the row
        // helpers below see "no rows" rather than failing.
        return getSingleProviderResult(query, abortedSource, executionOptions)
                .getResultSet()
                .map(ProviderResultSet::getData)
                .orElseGet(List::of);
    }

    default Collection<ProviderResultSet.ProviderResultRow> getSingleResultRows(@Nonnull String query,
                                                                                @Nullable AbortedSource abortedSource) {
        return getSingleResultRows(query, abortedSource, QueryExecutionOptions.EMPTY);
    }

    /**
     * Optionally returns the first row of the single result of the query.
     *
     * @param query SQL query to execute
     * @param abortedSource object to check if aborted.
     * @return Optional containing row data, if result is possible to obtain
     */
    default Optional<ProviderResultSet.ProviderResultRow> getSingleRow(@Nonnull String query,
                                                                       @Nullable AbortedSource abortedSource,
                                                                       QueryExecutionOptions executionOptions) {
        // All rows of the result are still fetched; only the first is kept and the rest are
        // discarded.
        return getSingleResultRows(query, abortedSource, executionOptions).stream().findFirst();
    }

    default Optional<ProviderResultSet.ProviderResultRow> getSingleRow(@Nonnull String query,
                                                                       @Nullable AbortedSource abortedSource) {
        return getSingleRow(query, abortedSource, QueryExecutionOptions.EMPTY);
    }

    /**
     * Returns the first row of the single result of the query. Non-empty result must exist
     *
     * @param query SQL query to execute
     * @param abortedSource object to check if aborted.
     * @param errorMessageProvider function providing error message in case of required value is not obtained
     * @return row data
     */
    default ProviderResultSet.ProviderResultRow getSingleRowOrThrow(@Nonnull String query,
                                                                    @Nullable AbortedSource abortedSource,
                                                                    QueryExecutionOptions executionOptions,
                                                                    Supplier<String> errorMessageProvider) {
        // The supplier is called only when no row came back; a null supplier falls back to the
        // fixed default message.
        return getSingleRow(query, abortedSource, executionOptions)
                .orElseThrow(() -> new QuabevelRequiredRowNotObtainedException(
                        errorMessageProvider == null
                                ? "Single row query did not return any rows"
                                : errorMessageProvider.get()));
    }

    default ProviderResultSet.ProviderResultRow getSingleRowOrThrow(@Nonnull String query,
                                                                    @Nullable AbortedSource abortedSource,
                                                                    Supplier<String> errorMessageSupplier) {
        return getSingleRowOrThrow(query, abortedSource, QueryExecutionOptions.EMPTY, errorMessageSupplier);
    }

    default ProviderResultSet.ProviderResultRow getSingleRowOrThrow(@Nonnull String query,
                                                                    @Nullable AbortedSource abortedSource) {
        // Passes a null supplier, so the default "did not return any rows" message is used.
        return getSingleRowOrThrow(query, abortedSource, QueryExecutionOptions.EMPTY, null);
    }

    /**
     * Returns optional value of the first row/first column of results of sql query parameter.
     *
     * @param query SQL query to execute
     * @param abortedSource object to check if aborted.
     * @param <R>   type of the value
     * @return first value of the result set, or empty if there is none
     * @throws ClassCastException for type violations
     */
    default <R> Optional<R> getSingleValue(@Nonnull String query,
                                           @Nullable AbortedSource abortedSource,
                                           QueryExecutionOptions executionOptions) {
        //noinspection unchecked
        return getSingleRow(query, abortedSource, executionOptions)
                .filter(r -> !r.getValues().isEmpty())
                .map(r -> (R) r.getByIndex(0));
    }


    default <R> Optional<R> getSingleValue(@Nonnull String query,
                                           @Nullable AbortedSource abortedSource) {
        return getSingleValue(query, abortedSource, QueryExecutionOptions.EMPTY);
    }

    /**
     * Returns non-optional value of the first row/first column of results of sql query parameter.
     *
     * @param query SQL query to execute
     * @param abortedSource object to check if aborted.
     * @param <R>   type of the value
     * @return first value of the result set
     */
    default <R> R getSingleValueOrThrow(@Nonnull String query,
                                        @Nullable AbortedSource abortedSource,
                                        QueryExecutionOptions executionOptions) {
        // Optional.map turns a null first column into an empty Optional, so a SQL NULL throws here
        // just like an empty result. The explicit <R> is needed because the target type does not
        // flow back through orElseThrow to infer R.
        return this.<R>getSingleValue(query, abortedSource, executionOptions)
                .orElseThrow(() -> new DataProviderException("Single value query did not return any value"));
    }

    default <R> R getSingleValueOrThrow(@Nonnull String query,
                                        @Nullable AbortedSource abortedSource) {
        return this.<R>getSingleValueOrThrow(query, abortedSource, QueryExecutionOptions.EMPTY);
    }

    /**
     * @param sqlQueries           - collection of query
     * @param abortedSource object to check if aborted.
     */
    void executeQuery(@Nonnull List<String> sqlQueries, AbortedSource abortedSource);

    QueryPlanDataProviderResultRepresentation explainPlan(String sql, AbortedSource abortedSource);

    default void executeQuery(String sqlQuery, AbortedSource abortedSource) {
        // List.of rejects a null query with NullPointerException before anything is executed.
        executeQuery(List.of(sqlQuery), abortedSource);
    }

    /**
     * @return connection info containing all data source parameters
     */
    ProviderConnectionInfo getConnectionInfo();

    boolean isConnectionClosed() throws SQLException;

    void applyConnectionOverrides(Map<String, Object> connectionOverrides);

    DatabaseMetaData getMetadata() throws SQLException;

    default ConnectedProduct getProduct() throws SQLException {
        // Reads the driver metadata on every call; the result is not cached here.
        return ConnectedProduct.of(getMetadata());
    }

    @Override
    void close();

    SqlProcessor getSqlProcessor();

    /**
     * Each unsigned type maps to the next wider signed Java type so its maximum fits. UINT8 255
     * exceeds byte's 127, so it uses short. UINT16 65535 uses int, and UINT32 4294967295 uses
     * long. UINT64 can exceed Long.MAX_VALUE, so it uses BigDecimal. FLOAT16 has no Java type and
     * is read as float. A null type makes the switch throw NullPointerException.
     */
    default JdbcValueConverter createConverter(CanonicalColumnType canonicalColumnType) {
        return switch (canonicalColumnType) {
            case BOOL -> new BooleanJdbcValueConverter();
            case INT8 -> new ByteJdbcValueConverter();

            case INT16,
                 UINT8 -> new ShortJdbcValueConverter();

            case INT32,
                 UINT16 -> new IntegerJdbcValueConverter();

            case INT64,
                 UINT32 -> new LongJdbcValueConverter();

            case UINT64,
                 DECIMAL -> new BigDecimalJdbcValueConverter();

            case FLOAT16,
                 FLOAT32 -> new FloatJdbcValueConverter();
            case FLOAT64 -> new DoubleJdbcValueConverter();

            // Binary values are passed through unchanged. Every type not listed above is read as a
            // string.
            case BINARY -> new IdentityJdbcValueConverter();
            default -> new StringJdbcValueConverter();
        };
    }

    <T> T cacheValue(String key, T value);

    <T> Optional<T> getCachedValue(String key);

    SqlQuoter getOrCreateAndCacheSqlQuoter();

    default void processSingleResultSetRows(
            String queryText,
            Consumer<Row> rowConsumer,
            AbortedSource abortedSource) {

        var queryExecutionOptions = new QueryExecutionOptions(0, false, false, true, null, null);
        // try-with-resources closes the iterator even if the consumer throws partway through the
        // rows.
        try (var resultIterator = getResults(List.of(queryText), queryExecutionOptions, abortedSource)) {
            // Only the first result is consumed. Any further results produced by the query text
            // are dropped when the iterator closes.
            if (resultIterator.hasNext()) {
                var result = resultIterator.next();
                // The query must yield a row iterator that is a ResultSetRowIterator. Optional.get
                // throws NoSuchElementException when there is none, and the cast throws
                // ClassCastException for any other iterator type.
                var jdbcResultIterator = (ResultSetRowIterator) result.getResultRowIterator().get();
                while (jdbcResultIterator.hasNext()) {
                    // Rows are handed to the consumer one at a time and never collected, so memory
                    // does not grow with the row count.
                    rowConsumer.accept(jdbcResultIterator.next());
                }
            }
        }
    }

}
