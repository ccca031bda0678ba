/*
 * Builds regular-expression fragments for SQL text and uses them to mask values, such as secrets
 * written after a keyword, by overwriting capture groups with a replacement string. The public
 * string constants are combined by the secret-keyword factory methods into case-insensitive
 * patterns wrapped in SqlProcessorPattern. replaceCapturedGroups runs a pattern's matcher, keeps
 * the span of every capture group that took part in a match and does not overlap a span matched by
 * the pattern's ignore patterns, and splices in the pattern's replacement from the last span
 * backwards. The list overload applies patterns in list order, so each pattern sees the text
 * already masked by the ones before it.
 */
package com.quabevel.pro.platform.commonapi.query.execution.logging;

import com.quabevel.pro.platform.commonapi.sql.parsing.SqlProcessorPattern;

import io.vavr.Tuple;
import io.vavr.Tuple2;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CommonSqlPatterns {
    public static final String SENSITIVE_VALUE_REPLACEMENT = "*****";
    public static final String SENSITIVE_VALUE_REPLACEMENT_IN_SINGLE_QUOTES = "'" + SENSITIVE_VALUE_REPLACEMENT + "'";
    /**
     * A doubled quote counts as part of the literal, so 'it''s' is one literal; the possessive ++
     * stops backtracking into a shorter, wrong match.
     */
    public static final String NO_CAPTURE_STRING_LITERAL = "'(?:''|[^'])++'";
    public static final String CAPTURE_STRING_LITERAL_VALUE = "'((?:''|[^'])++)'";
    public static final String CAPTURE_DOUBLE_QUOTED_VALUE = "\"([^\"]++)\"";
    /**
     * A bare value ends at whitespace, a quote, a semicolon, a closing parenthesis or a comma, so
     * in "pwd=abc, x" only abc is captured.
     */
    public static final String CAPTURE_NON_STRING_LITERAL_VALUE = "([^\\s';\\)\\,]++)";
    public static final String CAPTURE_LITERAL_VALUE = notCapturedOr(CAPTURE_STRING_LITERAL_VALUE, CAPTURE_NON_STRING_LITERAL_VALUE);
    public static final String CAPTURE_BACKSLASH_STRING_LITERAL_VALUE = "'((?:''|\\\\.|[^'\\\\])++)'";
    public static final String CAPTURE_BACKSLASH_DOUBLE_QUOTED_VALUE = "\"((?:\"\"|\\\\.|[^\"\\\\])++)\"";
    public static final String CAPTURE_DOUBLE_QUOTED_IDENTIFIER_VALUE = "\"((?:\"\"|[^\"])++)\"";
    /**
     * Two capture groups, only one of which takes part in any single match; verifyMatch skips the
     * other. The backslash-escape form is tried first.
     */
    public static final String CAPTURE_SINGLE_QUOTED_SECRET_VALUE =
            notCapturedOr(CAPTURE_BACKSLASH_STRING_LITERAL_VALUE, CAPTURE_STRING_LITERAL_VALUE);
    public static final String CAPTURE_DOUBLE_QUOTED_SECRET_VALUE =
            notCapturedOr(CAPTURE_BACKSLASH_DOUBLE_QUOTED_VALUE, CAPTURE_DOUBLE_QUOTED_IDENTIFIER_VALUE);
    public static final String SPACES = "\\s*+";
    public static final String REQUIRED_SPACES = "\\s++";
    /**
     * The argument is reused, so this yields optional spaces, '=', then optional spaces.
     */
    public static final String ASSIGNMENT = String.format("%1$s=%1$s", SPACES);
    /**
     * Atomic, so a failed match after => cannot retry with = and take the > as a bare value.
     */
    public static final String ASSIGN_ARROW_OR_EQUALS = SPACES + "(?>=>|=)" + SPACES;
    public static final String ASSIGN_OR_SPACES = notCapturedOr(ASSIGN_ARROW_OR_EQUALS, REQUIRED_SPACES);
    /**
     * Optional prefix before a quoted literal, such as N'..', E'..', U&'..' or an introducer like
     * _utf8'..', so the quote that follows is still found.
     */
    public static final String LITERAL_PREFIX = "(?:[NnEeBbXx]|[Uu]&|_[A-Za-z0-9]++)";

    private CommonSqlPatterns() {
    }

    /**
     * Order matters, because replaceCapturedGroups applies the patterns one by one on text already
     * masked by the earlier ones.
     */
    public static List<SqlProcessorPattern> secretKeywordPatterns(String secretKeywordAlternation) {
        return List.of(
                secretKeywordValuePattern(secretKeywordAlternation, CAPTURE_SINGLE_QUOTED_SECRET_VALUE),
                secretKeywordValuePattern(secretKeywordAlternation, CAPTURE_DOUBLE_QUOTED_SECRET_VALUE),
                secretKeywordBareValuePattern(secretKeywordAlternation),
                quotedPropertySecretPattern(secretKeywordAlternation));
    }

    private static SqlProcessorPattern secretKeywordValuePattern(String secretKeywordAlternation, String captureValue) {
        return new SqlProcessorPattern(Pattern.compile(
                String.format(
                        "(?:%s)%s(?:%s)?%s",
                        secretKeywordAlternation,
                        ASSIGN_OR_SPACES,
                        LITERAL_PREFIX,
                        captureValue
                ),
                Pattern.CASE_INSENSITIVE));
    }

    /**
     * The negative lookahead rejects values that start with a quote, with or without a prefix, and
     * leaves them to the quoted patterns; plain spaces are not enough here, so "pwd abc" is not
     * masked while "pwd=abc" masks abc.
     */
    private static SqlProcessorPattern secretKeywordBareValuePattern(String secretKeywordAlternation) {
        return new SqlProcessorPattern(Pattern.compile(
                String.format(
                        "(?:%s)%s(?!(?:%s)?['\"])%s",
                        secretKeywordAlternation,
                        ASSIGN_ARROW_OR_EQUALS,
                        LITERAL_PREFIX,
                        CAPTURE_NON_STRING_LITERAL_VALUE),
                Pattern.CASE_INSENSITIVE));
    }

    /**
     * Matches a single-quoted property name that contains a keyword, as in 'db.password' = 'x',
     * and captures x; only '=' or spaces may sit between them, not '=>'.
     */
    public static SqlProcessorPattern quotedPropertySecretPattern(String secretKeywordAlternation) {
        return new SqlProcessorPattern(Pattern.compile(
                String.format(
                        "'[^']*(?:%s)[^']*'%s%s",
                        secretKeywordAlternation,
                        notCapturedOr(ASSIGNMENT, REQUIRED_SPACES),
                        CAPTURE_SINGLE_QUOTED_SECRET_VALUE),
                Pattern.CASE_INSENSITIVE));
    }

    public static String replaceCapturedGroups(String sql, List<SqlProcessorPattern> patterns) {
        return replaceCapturedGroups(sql, sql, patterns);
    }

    /**
     * Spans are found in searchSql but applied to originalSql, so both must line up character for
     * character; replacing the same spans in both keeps them aligned for the next pattern.
     */
    public static String replaceCapturedGroups(String originalSql, String searchSql, List<SqlProcessorPattern> patterns) {
        var result = originalSql;
        var search = searchSql;
        for (var pattern : patterns) {
            var valueRanges = capturedRanges(search, pattern);
            if (valueRanges.isEmpty()) {
                continue;
            }

            result = replaceRanges(result, valueRanges, pattern.getReplacement());
            search = replaceRanges(search, valueRanges, pattern.getReplacement());
        }

        return result;
    }

    public static String replaceCapturedGroups(
            String sql,
            SqlProcessorPattern sqlProcessorPattern) {
        var valueRanges = capturedRanges(sql, sqlProcessorPattern);
        if (valueRanges.isEmpty()) {
            return sql;
        }

        return replaceRanges(sql, valueRanges, sqlProcessorPattern.getReplacement());
    }

    private static List<Tuple2<Integer, Integer>> capturedRanges(
            String sql,
            SqlProcessorPattern sqlProcessorPattern) {
        var rangesToIgnore = getRangesToIgnore(sql, sqlProcessorPattern.getPatternsToIgnore());

        var matcher = sqlProcessorPattern.getPattern().matcher(sql);
        List<Tuple2<Integer, Integer>> valueRanges = new ArrayList<>();
        // Every group of every match is kept, so spans come out left to right, which replaceRanges
        // relies on.
        while (matcher.find()) {
            for (var i = 1; i <= matcher.groupCount(); i++) {
                var range = verifyMatch(matcher, i, rangesToIgnore);
                if (range != null) {
                    valueRanges.add(range);
                }
            }
        }

        return valueRanges;
    }

    private static String replaceRanges(String sql, List<Tuple2<Integer, Integer>> valueRanges, String replacement) {
        var sb = new StringBuilder(sql);
        // Works from the end so earlier offsets stay valid: with spans (10,13) and (20,23) and
        // "*****", replacing (20,23) first leaves (10,13) untouched, while going forward would
        // shift the second span by 2.
        for (var i = valueRanges.size() - 1; i >= 0; i--) {
            var range = valueRanges.get(i);
            sb.replace(range._1, range._2, replacement);
        }

        return sb.toString();
    }

    public static String notCapturedOr(String s1, String s2) {
        return String.format("(?:(?:%s)|(?:%s))", s1, s2);
    }

    public static String capturedOr(String s1, String s2) {
        return String.format("((?:%s)|(?:%s))", s1, s2);
    }

    public static String listOf(String item, int count) {
        // Example: listOf("x", 3) gives x followed twice by an optional-space comma group with x;
        // for a count of 1 or less the item stands alone.
        String moreItems = count > 1 ? ("(?:" + SPACES + "," + SPACES + "%1$s)").repeat(count - 1) : "";
        String format = "%1$s" + moreItems;
        return String.format(format, item);
    }

    public static String listOfInParenthesis(String item, int count) {
        return String.format("\\s*+\\(\\s*+%s\\s*+\\)", listOf(item, count));
    }

    private static List<Tuple2<Integer, Integer>> getRangesToIgnore(
            String sql,
            List<Pattern> patternsToIgnore) {
        // Stays null until a span is found, so the common case of no ignored spans returns the
        // shared empty list.
        List<Tuple2<Integer, Integer>> result = null;
        for (var patternToIgnore : patternsToIgnore) {
            var matcher = patternToIgnore.matcher(sql);
            while (matcher.find()) {
                if (result == null) {
                    result = new ArrayList<>();
                }

                result.add(new Tuple2<>(matcher.start(0), matcher.end(0)));
            }
        }

        return result == null
                ? List.of()
                : result;
    }

    /**
     * Returns the group's span, or null when the group took no part in the match or overlaps an
     * ignored span.
     */
    private static Tuple2<Integer, Integer> verifyMatch(
            Matcher matcher,
            int index,
            List<Tuple2<Integer, Integer>> rangesToIgnore) {
        Tuple2<Integer, Integer> result = null;
        // matcher with alternation could have some groups not initialized -> doesn't match anything
        if (matcher.start(index) != -1) {
            var range = Tuple.of(matcher.start(index), matcher.end(index));
            result = !isRangeIgnored(range, rangesToIgnore)
                    ? range
                    : null;
        }

        return result;
    }

    private static boolean isRangeIgnored(
            Tuple2<Integer, Integer> range,
            List<Tuple2<Integer, Integer>> rangesToIgnore) {
        for (var rangeToIgnore : rangesToIgnore) {
            // Half-open overlap test: span (5,8) against ignored (8,12) gives 5<12 but not 8>8, so
            // spans that only touch are not ignored.
            if (range._1 < rangeToIgnore._2 && range._2 > rangeToIgnore._1) {
                return true;
            }
        }
        return false;
    }
}
