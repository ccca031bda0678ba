/*
 * Date-time parts, ordered from year down to second; each platform reports the ones it supports.
 */
package com.quabevel.pro.platform.commonapi.capabilities;

/**
 * A date-time part that a platform can support.
 */
public enum PlatformDateTimeTerm {
    YEAR,
    QUARTER,
    MONTH,
    WEEK,
    DAY,
    HOUR,
    MINUTE,
    SECOND
}
