/*
 * Only a public name; the converter test expects IllegalArgumentException when a described type
 * has no representation of that name.
 */
package com.quabevel.pro.platform.commonapi.datatype.descriptor;

import javax.annotation.Nonnull;

import lombok.AllArgsConstructor;

/**
 * A type supported by a platform.
 */
@AllArgsConstructor
public class PlatformTypeRepresentation {
  @Nonnull public final String name;
}
