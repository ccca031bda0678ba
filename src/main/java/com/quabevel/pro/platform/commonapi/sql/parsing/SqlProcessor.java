/*
 * Holds no state beyond its patterns: process hands the text and the pattern list to
 * CommonSqlPatterns.replaceCapturedGroups, so one instance can be shared, as JdbcDataProvider
 * does.
 */
package com.quabevel.pro.platform.commonapi.sql.parsing;

import com.quabevel.pro.platform.commonapi.query.execution.logging.CommonSqlPatterns;

import java.util.List;

import lombok.Value;

/**
 * Masks the values that its patterns capture in a SQL text.
 */
@Value
public class SqlProcessor {
    List<SqlProcessorPattern> patterns;

    public String process(String sql) {
        return CommonSqlPatterns.replaceCapturedGroups(sql, patterns);
    }
}
