package com.quabevel.pro.platform.commonapi.datatype.descriptor;

import com.quabevel.pro.dataio.api.CanonicalColumnType;
import com.quabevel.pro.platform.commonapi.capabilities.PlatformDateTimeTerm;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import lombok.AllArgsConstructor;

/**
 * Contains descriptor of the date time terms and types supported by a platform.
 */
@AllArgsConstructor
public class PlatformTypesDescriptor implements PlatformDateTimeDescriptor {
  /**
   * All date-time terms and patterns are delegated to this descriptor unchanged.
   */
  @Nonnull private final PlatformDateTimeDescriptor platformSpecificDateTimeDescriptor;
  @Nonnull private final List<PlatformTypeRepresentation> supportedTypes;
  @Nonnull private final PlatformTypeConverter platformTypeConverter;

  /**
   * List of the types supported by a platform.
   */
  @Nonnull
  public Collection<PlatformTypeRepresentation> supportedTypes() {
    // Returns the list given to the constructor itself, not a copy.
    return supportedTypes;
  }

  /**
   * Function converting provided Java Type to the supported platform type.
   */
  @Nonnull
  public PlatformTypeRepresentation toPlatformType(@Nonnull final Class<?> clazz) {
    // The converter returns Optional, but this throws IllegalStateException for a class with no
    // mapping, for example Float.class.
    return platformTypeConverter.toPlatformType(clazz).orElseThrow(
        () -> new IllegalStateException("Cannot find suitable platform type for the class '" + clazz.getName() + "'")
    );
  }

  /**
   * Stays Optional, unlike toPlatformType. Empty when the converter was built without canonical
   * defaults.
   */
  @Nonnull
  public Optional<PlatformTypeRepresentation> getDefaultForCanonical(@Nonnull final CanonicalColumnType canonical) {
    return platformTypeConverter.getDefaultForCanonical(canonical);
  }

  /**
   * Type names match regardless of case. Empty when the type has no recorded max precision.
   */
  @Nonnull
  public Optional<Long> getMaxPrecisionForType(@Nonnull final String typeName) {
    return platformTypeConverter.getMaxPrecisionForType(typeName);
  }

  /**
   * @return list of the date time terms supported by a platform.
   */
  @Override
  @Nonnull
  public List<PlatformDateTimeTerm> supportedDateTimeTerms() {
    return platformSpecificDateTimeDescriptor.supportedDateTimeTerms();
  }

  /**
   * Pattern translation to platform readable expression for local date.
   *
   * @param pattern local date pattern in java notation
   * @return set of patterns for platform when field displays on sinks
   */
  @Override
  @Nonnull
  public Set<String> datePatterns(@Nullable final String pattern) {
    return platformSpecificDateTimeDescriptor.datePatterns(pattern);
  }

  /**
   * Pattern translation to platform readable expression for local date time.
   *
   * @param pattern local date time pattern in java notation
   * @return set of patterns for platform when field displays on sinks
   */
  @Override
  @Nonnull
  public Set<String> dateTimePatterns(@Nullable final String pattern) {
    return platformSpecificDateTimeDescriptor.dateTimePatterns(pattern);
  }

  /**
   * Pattern translation to platform readable expression for zoned date time.
   *
   * @param pattern zoned date time pattern in java notation
   * @return set of patterns for platform when field displays on sinks
   */
  @Override
  @Nonnull
  public Set<String> zonedDateTimePatterns(@Nullable final String pattern) {
    return platformSpecificDateTimeDescriptor.zonedDateTimePatterns(pattern);
  }
}
