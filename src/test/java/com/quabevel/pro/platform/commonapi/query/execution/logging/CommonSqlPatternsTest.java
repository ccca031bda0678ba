/*
 * Checks that secret-keyword patterns, built from a keyword alternation and applied through
 * replaceCapturedGroups, replace only the value after a password or secret keyword with five
 * asterisks, whatever its quoting.
 */
package com.quabevel.pro.platform.commonapi.query.execution.logging;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class CommonSqlPatternsTest {
    private static final String KEYWORDS = "password|secret";

    /**
     * Because PASSWORD in upper case is still masked, the lowercase keywords here are matched
     * without regard to case.
     */
    private static String mask(String sql) {
        return CommonSqlPatterns.replaceCapturedGroups(sql, CommonSqlPatterns.secretKeywordPatterns(KEYWORDS));
    }

    @Test
    void masksSecretsQuotedBareAndAsQuotedProperty() {
        // The doubled quote in 'it''s' must stay inside one captured value, so the whole literal
        // becomes a single mask.
        assertEquals("CREATE USER bob PASSWORD '*****'", mask("CREATE USER bob PASSWORD 'it''s'"));
        assertEquals("ALTER USER bob SET password = N'*****', secret => \"*****\"",
                mask("ALTER USER bob SET password = N'x1', secret => \"y2\""));
        assertEquals("CONNECT password=***** user=bob", mask("CONNECT password=hunter2 user=bob"));
        assertEquals("WITH ('db.password' = '*****', 'user' = 'bob')",
                mask("WITH ('db.password' = 'hunter2', 'user' = 'bob')"));
    }

    @Test
    void leavesOtherSqlAlone() {
        // A keyword inside a string literal, with no assignment or value after it, must not be
        // taken for a secret.
        var sql = "SELECT name, 'password' AS label FROM users WHERE id = 1";
        assertEquals(sql, mask(sql));
    }
}
