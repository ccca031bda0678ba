/*
 * Verifies that the redactor rebuilds an SQLException by running a masking function over its
 * message, its cause and its chained next exception. The SQL state and vendor code carry over
 * unchanged. It also checks that the original instance comes back untouched when masking changes
 * nothing.
 */
package com.quabevel.pro.platform.commonapi.query.execution.logging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.sql.SQLException;

import org.junit.jupiter.api.Test;

class SensitiveDataExceptionRedactorTest {
    /**
     * This mask replaces only the literal hunter2, so every piece of text the redactor passes
     * through can be compared exactly.
     */
    private static String mask(String text) {
        return text.replace("hunter2", CommonSqlPatterns.SENSITIVE_VALUE_REPLACEMENT);
    }

    @Test
    void redactsMessageCauseAndNextExceptionKeepingStateAndCode() {
        var exception = new SQLException("bad password hunter2", "28000", 1045,
                new IllegalStateException("cause hunter2"));
        exception.setNextException(new SQLException("next hunter2", "08001"));

        var redacted = (SQLException) SensitiveDataExceptionRedactor.redact(exception, SensitiveDataExceptionRedactorTest::mask);

        assertEquals("bad password *****", redacted.getMessage());
        assertEquals("28000", redacted.getSQLState());
        assertEquals(1045, redacted.getErrorCode());
        // toString prefixes the class name, so this also shows that the rebuilt cause keeps its
        // IllegalStateException type.
        assertEquals("java.lang.IllegalStateException: cause *****", redacted.getCause().toString());
        assertEquals("next *****", redacted.getNextException().getMessage());
        // The next exception keeps its own state, 08001, rather than taking the outer 28000.
        assertEquals("08001", redacted.getNextException().getSQLState());
    }

    @Test
    void returnsSameInstanceWhenNothingToRedact() {
        var exception = new SQLException("plain", new IllegalStateException("cause"));
        // assertSame is used because no text here contains hunter2, so no copy should be built.
        assertSame(exception, SensitiveDataExceptionRedactor.redact(exception, SensitiveDataExceptionRedactorTest::mask));
    }
}
