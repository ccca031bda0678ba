/*
 * Because @Value leaves initialized fields out of its constructor, only the pattern can be
 * supplied; every instance gets the shared replacement text and an empty ignore list.
 */
package com.quabevel.pro.platform.commonapi.sql.parsing;

import com.quabevel.pro.platform.commonapi.query.execution.logging.CommonSqlPatterns;

import java.util.List;
import java.util.regex.Pattern;

import lombok.Value;

/**
 * A pattern whose captured groups are replaced, except where they overlap a match of one of the
 * patterns to ignore.
 */
@Value
public class SqlProcessorPattern {
    Pattern pattern;
    String replacement = CommonSqlPatterns.SENSITIVE_VALUE_REPLACEMENT;
    List<Pattern> patternsToIgnore = List.of();
}
