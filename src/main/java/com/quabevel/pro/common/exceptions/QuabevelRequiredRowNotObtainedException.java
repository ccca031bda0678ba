/*
 * Unchecked and message-only; the tests expect it when a required single row is absent.
 */
package com.quabevel.pro.common.exceptions;

public class QuabevelRequiredRowNotObtainedException extends RuntimeException {
    public QuabevelRequiredRowNotObtainedException(String message) {
        super(message);
    }
}
