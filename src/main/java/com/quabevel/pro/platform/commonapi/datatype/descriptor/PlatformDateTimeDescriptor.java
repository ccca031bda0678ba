/*
 * PlatformTypesDescriptor forwards to a platform's implementation both the list of date-time parts
 * it supports and the conversion of one date, date-time or zoned pattern, possibly null, into the
 * set of that platform's own patterns.
 */
package com.quabevel.pro.platform.commonapi.datatype.descriptor;

import com.quabevel.pro.platform.commonapi.capabilities.PlatformDateTimeTerm;

import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The date-time terms and patterns of a platform; each platform hands in its own.
 */
public interface PlatformDateTimeDescriptor {
  @Nonnull
  List<PlatformDateTimeTerm> supportedDateTimeTerms();

  @Nonnull
  Set<String> datePatterns(@Nullable String pattern);

  @Nonnull
  Set<String> dateTimePatterns(@Nullable String pattern);

  @Nonnull
  Set<String> zonedDateTimePatterns(@Nullable String pattern);
}
