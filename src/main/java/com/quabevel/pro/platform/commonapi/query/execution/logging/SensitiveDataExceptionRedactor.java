package com.quabevel.pro.platform.commonapi.query.execution.logging;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Objects;
import java.util.Optional;
import java.util.function.UnaryOperator;

import javax.annotation.Nullable;

/**
 * Walks the exception graph of {@link Throwable} (cause, suppressed and JDBC
 * SQLException.next chains, recursively) and rewrites every message via the
 * supplied redactor.
 */
public final class SensitiveDataExceptionRedactor {

    private SensitiveDataExceptionRedactor() {
    }

    /**
     * Returns a structurally equivalent copy of {@code throwable} with messages
     * passed through {@code redactor}. Subclasses of {@link SQLException} keep
     * their {@code SQLState} and {@code errorCode}; other throwables are
     * preserved via {@link RedactedThrowable}.
     * Returns the input unchanged when nothing in its graph would be modified.
     */
    @Nullable
    public static Throwable redact(@Nullable Throwable throwable, UnaryOperator<String> redactor) {
        if (throwable == null) {
            return null;
        }

        // Children are redacted first so the rebuilt instance can attach them. redact returns the
        // same instance when nothing changed, which makes the identity checks below valid.
        var redactedCause = redact(throwable.getCause(), redactor);
        var redactedNextException = redactNextException(throwable, redactor);
        var redactedSuppressed = redactSuppressed(throwable, redactor);
        var redactedMessage = redactMessage(throwable, redactor);

        // Arrays.equals relies on Throwable.equals, which is identity, so this holds only if every
        // suppressed entry came back unchanged.
        var noChange = redactedCause == throwable.getCause()
                && redactedNextException == nextException(throwable)
                && Arrays.equals(throwable.getSuppressed(), redactedSuppressed)
                && redactedMessage.isEmpty();

        if (noChange) {
            return throwable;
        }

        // The original message is kept when only the cause, next or suppressed exceptions changed.
        return rebuild(
                throwable,
                redactedMessage.orElse(throwable.getMessage()),
                redactedCause,
                redactedNextException,
                redactedSuppressed);
    }

    @Nullable
    private static SQLException nextException(Throwable throwable) {
        return throwable instanceof SQLException sqlException
                ? sqlException.getNextException()
                : null;
    }

    @Nullable
    private static SQLException redactNextException(
            Throwable throwable,
            UnaryOperator<String> redactor) {
        var next = nextException(throwable);
        // The cast holds because redact returns either the input itself or, via rebuild, a new
        // SQLException.
        return next == null
                ? null
                : (SQLException) redact(next, redactor);
    }

    private static Throwable[] redactSuppressed(
            Throwable throwable,
            UnaryOperator<String> redactor) {
        return Arrays.stream(throwable.getSuppressed())
                .map(suppressed -> redact(suppressed, redactor))
                .toArray(Throwable[]::new);
    }

    /**
     * Determines whether the throwable's message should be redacted, and if so
     * returns the redacted message to store on the replacement instance.
     * Returns {@link Optional#empty()} when neither the message nor
     * {@code toString()} is changed by the redactor.
     */
    private static Optional<String> redactMessage(
            Throwable throwable,
            UnaryOperator<String> redactor) {
        var message = throwable.getMessage();
        var redactedMessage = message == null
                ? null
                : redactor.apply(message);
        // A null message stays null, which counts as unchanged, so the rendered form is checked
        // next.
        if (!Objects.equals(message, redactedMessage)) {
            return Optional.of(redactedMessage);
        }

        // toString() may render sensitive data that getMessage() does not
        // expose, so check the rendered form as well.
        var rendered = throwable.toString();
        var redactedRendered = redactor.apply(rendered);
        if (!rendered.equals(redactedRendered)) {
            // The whole rendered string, including the class name prefix, becomes the new message.
            return Optional.of(redactedRendered);
        }

        return Optional.empty();
    }

    /**
     * Constructs the replacement throwable. Class identity is preserved for
     * SQLException, keeping SQLState/errorCode and the next-exception chain.
     * Other throwable subclasses are substituted with a structurally
     * equivalent {@link RedactedThrowable} carrying the original class name
     * as a prefix in {@code toString()}.
     */
    private static Throwable rebuild(
            Throwable throwable,
            @Nullable String redactedMessage,
            @Nullable Throwable redactedCause,
            @Nullable SQLException redactedNextException,
            Throwable[] redactedSuppressed) {
        if (throwable instanceof SQLException sqlException) {
            // The result is always a plain SQLException, even for subclasses; only SQLState,
            // errorCode and the chains carry over.
            var redacted = new SQLException(
                    redactedMessage,
                    sqlException.getSQLState(),
                    sqlException.getErrorCode(),
                    redactedCause);
            if (redactedNextException != null) {
                redacted.setNextException(redactedNextException);
            }
            // Keeps the original throw site in the trace instead of this method.
            redacted.setStackTrace(throwable.getStackTrace());
            reattachSuppressed(redacted, redactedSuppressed);
            return redacted;
        }

        // Any other throwable, including checked exceptions and Errors, becomes a
        // RuntimeException, so catch blocks that match on the original type will not match it.
        var redacted = new RedactedThrowable(throwable.getClass().getName(), redactedMessage, redactedCause);
        redacted.setStackTrace(throwable.getStackTrace());
        reattachSuppressed(redacted, redactedSuppressed);
        return redacted;
    }

    private static void reattachSuppressed(Throwable target, Throwable[] suppressed) {
        for (var s : suppressed) {
            target.addSuppressed(s);
        }
    }

    /**
     * Generic substitute for redacted throwables of unknown class. Carries
     * the original class name as a prefix in {@link #toString()}.
     */
    private static final class RedactedThrowable extends RuntimeException {
        private final String originalClassName;

        private RedactedThrowable(String originalClassName, @Nullable String message, @Nullable Throwable cause) {
            super(message, cause);
            this.originalClassName = originalClassName;
        }

        @Override
        public String toString() {
            var message = getMessage();
            // Follows Throwable's own "class: message" format, using the original class name.
            return message == null ? originalClassName : originalClassName + ": " + message;
        }
    }
}
