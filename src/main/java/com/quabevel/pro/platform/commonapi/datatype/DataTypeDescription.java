/*
 * A type name with an optional upper precision, where null means none; the converter test gets an
 * empty precision back for such a type.
 */
package com.quabevel.pro.platform.commonapi.datatype;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import lombok.Value;

/**
 * A platform type as the platform describes it.
 */
@Value
public class DataTypeDescription {
  @Nonnull String name;
  @Nullable Long maxPrecision;
}
