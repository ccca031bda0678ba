/*
 * Drives JDBC's multiple-results protocol across a list of SQL texts: hasNext first asks the
 * statement for more results of the current text, then executes the following texts until one
 * yields a result set or update count, and next turns that pending result into a
 * ProviderBaseResult. resultReady and moreResultsPossible carry the state between calls, so
 * hasNext can be called repeatedly until next consumes the result. Column converters come from the
 * DataProvider, chosen by each column's canonical type. Every SQLException is rethrown with the
 * query and cause masked by the provider's SqlProcessor.
 */
package com.quabevel.pro.platform.commonapi.query.execution.reader;

import com.quabevel.pro.dataio.api.CanonicalColumnType;
import com.quabevel.pro.platform.commonapi.abort.AbortedSource;
import com.quabevel.pro.platform.commonapi.query.execution.DataProvider;
import com.quabevel.pro.platform.commonapi.query.execution.DataProviderException;
import com.quabevel.pro.platform.commonapi.query.execution.logging.SensitiveDataExceptionRedactor;
import com.quabevel.pro.platform.commonapi.query.execution.model.ProviderBaseResult;
import com.quabevel.pro.platform.commonapi.query.execution.reader.converter.JdbcValueConverter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import javax.annotation.Nullable;

/**
 * Runs SQL texts on one statement, each only when the results before it are used up, and yields
 * every result set and update count they produce. A result set stays open until the next result
 * is asked for.
 */
public class SqlResultIterator implements Iterator<ProviderBaseResult>, AutoCloseable {
    private final DataProvider dataProvider;
    private final Statement statement;
    private final Iterator<String> queries;
    private final boolean streamResults;
    @Nullable private final AbortedSource abortedSource;
    /**
     * The SQL text executed last, named in failure messages; null until the first text runs.
     */
    private String currentQuery;
    /**
     * The statement holds a result that is not handed out yet.
     */
    private boolean resultReady;
    /**
     * The current query may have more results.
     */
    private boolean moreResultsPossible;

    public SqlResultIterator(DataProvider dataProvider, Statement statement, List<String> queries,
                             boolean streamResults, @Nullable AbortedSource abortedSource) {
        this.dataProvider = dataProvider;
        this.statement = statement;
        this.queries = queries.iterator();
        this.streamResults = streamResults;
        this.abortedSource = abortedSource;
    }

    @Override
    public boolean hasNext() {
        try {
            // getMoreResults moves to the current text's next result and, under JDBC, closes a
            // result set still open from it; both flags take the same answer, so once it is false
            // the text is not asked again.
            if (!resultReady && moreResultsPossible) {
                moreResultsPossible = resultReady = isResult(statement.getMoreResults());
            }
            // A text whose execute yields neither a result set nor an update count is skipped; an
            // empty list leaves hasNext false without executing anything.
            while (!resultReady && queries.hasNext()) {
                currentQuery = queries.next();
                // Checked after taking the text but before running it, so a running text is not
                // interrupted; in the test the second check aborts and the second DELETE never
                // runs.
                if (abortedSource != null && abortedSource.isAborted()) {
                    throw new DataProviderException("Query execution was aborted");
                }
                moreResultsPossible = resultReady = isResult(statement.execute(currentQuery));
            }
        } catch (SQLException e) {
            throw failure(e);
        }
        return resultReady;
    }

    @Override
    public ProviderBaseResult next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        // Marks the result consumed so the next hasNext advances past it.
        resultReady = false;
        try {
            var resultSet = statement.getResultSet();
            // No result set means the result was an update count, whose value is not passed on.
            if (resultSet == null) {
                return new ProviderBaseResult(null, null);
            }
            Iterator<Row> rows = new ResultSetRowIterator(resultSet, converters(resultSet));
            // Buffered mode reads every row now, since the getMoreResults of the next hasNext
            // would close the set; in streaming mode the caller must finish the rows before asking
            // for the next result.
            if (!streamResults) {
                var readRows = new ArrayList<Row>();
                rows.forEachRemaining(readRows::add);
                rows = readRows.iterator();
            }
            return new ProviderBaseResult(null, rows);
        } catch (SQLException e) {
            throw failure(e);
        }
    }

    @Override
    public void close() {
        try {
            statement.close();
        } catch (SQLException e) {
            throw new DataProviderException("Cannot close the statement", e);
        }
    }

    private boolean isResult(boolean isResultSet) throws SQLException {
        // JDBC ends the results with false from execute or getMoreResults together with an update
        // count of -1; any other count, including 0, is a result.
        return isResultSet || statement.getUpdateCount() != -1;
    }

    private List<JdbcValueConverter> converters(ResultSet resultSet) throws SQLException {
        var metaData = resultSet.getMetaData();
        var converters = new ArrayList<JdbcValueConverter>();
        for (var i = 1; i <= metaData.getColumnCount(); i++) {
            // One converter per column, in column order.
            converters.add(dataProvider.createConverter(canonicalType(metaData.getColumnType(i))));
        }
        return converters;
    }

    private static CanonicalColumnType canonicalType(int sqlType) {
        return switch (sqlType) {
            case Types.BOOLEAN, Types.BIT -> CanonicalColumnType.BOOL;
            case Types.TINYINT -> CanonicalColumnType.INT8;
            case Types.SMALLINT -> CanonicalColumnType.INT16;
            case Types.INTEGER -> CanonicalColumnType.INT32;
            case Types.BIGINT -> CanonicalColumnType.INT64;
            case Types.REAL -> CanonicalColumnType.FLOAT32;
            // JDBC's FLOAT is double precision, so it goes with DOUBLE, while REAL is the
            // single-precision type.
            case Types.FLOAT, Types.DOUBLE -> CanonicalColumnType.FLOAT64;
            case Types.NUMERIC, Types.DECIMAL -> CanonicalColumnType.DECIMAL;
            case Types.DATE -> CanonicalColumnType.DATE;
            case Types.TIME -> CanonicalColumnType.TIME;
            case Types.TIMESTAMP -> CanonicalColumnType.TIMESTAMP;
            case Types.TIMESTAMP_WITH_TIMEZONE -> CanonicalColumnType.TIMESTAMPTZ;
            case Types.BINARY, Types.VARBINARY, Types.LONGVARBINARY, Types.BLOB -> CanonicalColumnType.BINARY;
            // Every code not listed, such as VARCHAR, CHAR or CLOB, falls back to STRING; no code
            // maps to the unsigned, FLOAT16 or interval types.
            default -> CanonicalColumnType.STRING;
        };
    }

    /**
     * The query and the exception reach the message only masked, so no secret written in the SQL
     * leaks.
     */
    private DataProviderException failure(SQLException e) {
        // The cause goes through SensitiveDataExceptionRedactor with the same masking function as
        // the query text; the test checks that no exception in the resulting chain shows the
        // secret.
        var sqlProcessor = dataProvider.getSqlProcessor();
        return new DataProviderException("Cannot execute query: " + sqlProcessor.process(currentQuery),
                SensitiveDataExceptionRedactor.redact(e, sqlProcessor::process));
    }
}
