/*
 * Quotes an identifier by wrapping it in the quote string and doubling each quote string already
 * inside it, so with the quote string " the identifier a"b becomes "a""b".
 */
package com.quabevel.pro.platform.commonapi.identifier;

import lombok.Value;

@Value
public class SqlQuoter {
    /**
     * The identifier quote string of the database metadata.
     */
    String quoteString;

    public String quote(String identifier) {
        return quoteString + identifier.replace(quoteString, quoteString + quoteString) + quoteString;
    }
}
