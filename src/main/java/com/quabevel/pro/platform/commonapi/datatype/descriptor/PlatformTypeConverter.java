/*
 * Maps Java value classes and canonical column types to platform type representations, and looks
 * up a maximum precision by type name. Construction builds three lookup tables once: class to
 * representation, canonical type to representation, and uppercased type name to maximum precision.
 * The ten-category constructor and factories derive the canonical table from the same ten
 * per-category representations through buildCanonicalDefaults and mapCanonicalType. The
 * description-based factories first resolve each description to a representation by
 * case-insensitive name, failing with IllegalArgumentException when none matches. Every lookup
 * returns an Optional that is empty when no entry exists.
 */
package com.quabevel.pro.platform.commonapi.datatype.descriptor;

import static java.util.Map.entry;

import com.quabevel.pro.dataio.api.CanonicalColumnType;
import com.quabevel.pro.platform.commonapi.datatype.DataTypeDescription;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZonedDateTime;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nonnull;

/**
 * Holder of the platform type representations and for converting between Java and platform types.
 */
public class PlatformTypeConverter {
  /**
   * Holds both primitive and boxed classes; lookup is by exact class, so a class not listed, such
   * as Short.class, yields empty.
   */
  private final Map<Class<?>, PlatformTypeRepresentation> mapping;
  /**
   * Has an entry for every enum constant when built through the ten-category paths, and is empty
   * when built by the single-map constructor.
   */
  private final Map<CanonicalColumnType, PlatformTypeRepresentation> canonicalDefaults;
  /**
   * Lookups uppercase the requested name with Locale.ENGLISH, so only keys already stored in that
   * form can match.
   */
  private final Map<String, Long> maxPrecisionByTypeName;

  /**
   * Supplies empty canonical and precision tables, so getDefaultForCanonical and
   * getMaxPrecisionForType always return empty for an instance built this way.
   */
  public PlatformTypeConverter(final Map<Class<?>, PlatformTypeRepresentation> mapping) {
    this(mapping, Map.of(), Map.of());
  }

  public PlatformTypeConverter(final Map<Class<?>, PlatformTypeRepresentation> mapping,
                               final Map<CanonicalColumnType, PlatformTypeRepresentation> canonicalDefaults,
                               final Map<String, Long> maxPrecisionByTypeName) {
    // The first two maps are kept as passed, whereas the precision map is snapshotted by
    // Map.copyOf.
    this.mapping = mapping;
    this.canonicalDefaults = canonicalDefaults;
    // Map.copyOf throws NullPointerException on a null key or value, and keys are kept in their
    // given case, so a caller passing "decimal" instead of "DECIMAL" gets no matches.
    this.maxPrecisionByTypeName = Map.copyOf(maxPrecisionByTypeName);
  }

  public PlatformTypeConverter(final PlatformTypeRepresentation forInt,
                               final PlatformTypeRepresentation forLong,
                               final PlatformTypeRepresentation forDouble,
                               final PlatformTypeRepresentation forBoolean,
                               final PlatformTypeRepresentation forDecimal,
                               final PlatformTypeRepresentation forDate,
                               final PlatformTypeRepresentation forTime,
                               final PlatformTypeRepresentation forTimestamp,
                               final PlatformTypeRepresentation forZonedTimestamp,
                               final PlatformTypeRepresentation forString) {
    // Map.entry rejects null values, so every one of the ten representations must be non-null; the
    // same objects then fill the canonical table and no precisions are recorded.
    this(
        Map.ofEntries(
            entry(int.class, forInt),
            entry(Integer.class, forInt),
            entry(long.class, forLong),
            entry(Long.class, forLong),
            entry(double.class, forDouble),
            entry(Double.class, forDouble),
            entry(boolean.class, forBoolean),
            entry(Boolean.class, forBoolean),
            entry(BigDecimal.class, forDecimal),
            entry(LocalDate.class, forDate),
            entry(LocalTime.class, forTime),
            entry(LocalDateTime.class, forTimestamp),
            entry(ZonedDateTime.class, forZonedTimestamp),
            entry(String.class, forString)
        ),
        buildCanonicalDefaults(
            forInt,
            forLong,
            forDouble,
            forBoolean,
            forDecimal,
            forDate,
            forTime,
            forTimestamp,
            forZonedTimestamp,
            forString
        ),
        Map.of()
    );
  }

  /**
   * Description-based factory method.
   */
  public static PlatformTypeConverter of(
      final DataTypeDescription forInt,
      final DataTypeDescription forLong,
      final DataTypeDescription forDouble,
      final DataTypeDescription forBoolean,
      final DataTypeDescription forDecimal,
      final DataTypeDescription forDate,
      final DataTypeDescription forTime,
      final DataTypeDescription forTimestamp,
      final DataTypeDescription forZonedTimestamp,
      final DataTypeDescription forString,
      final List<PlatformTypeRepresentation> representations
  ) {
    // Passes an empty description list, so the resulting converter records no maximum precisions.
    return of(
        forInt, forLong, forDouble, forBoolean, forDecimal, forDate, forTime,
        forTimestamp, forZonedTimestamp, forString, representations, List.of());
  }

  /**
   * Description-based factory method with precision capture for all platform types.
   */
  public static PlatformTypeConverter of(
      final DataTypeDescription forInt,
      final DataTypeDescription forLong,
      final DataTypeDescription forDouble,
      final DataTypeDescription forBoolean,
      final DataTypeDescription forDecimal,
      final DataTypeDescription forDate,
      final DataTypeDescription forTime,
      final DataTypeDescription forTimestamp,
      final DataTypeDescription forZonedTimestamp,
      final DataTypeDescription forString,
      final List<PlatformTypeRepresentation> representations,
      final List<DataTypeDescription> allTypeDescriptions
  ) {
    // Computed before any representation lookup; only descriptions with a non-null maximum
    // precision contribute.
    final var maxPrecisionMap = buildMaxPrecisionMap(allTypeDescriptions);
    // Each description is resolved by a linear scan of representations once per use, giving the
    // same first match each time; any unmatched name throws before the converter is created.
    return new PlatformTypeConverter(
        Map.ofEntries(
            entry(int.class, toPlatformRepresentation(forInt, representations)),
            entry(Integer.class, toPlatformRepresentation(forInt, representations)),
            entry(long.class, toPlatformRepresentation(forLong, representations)),
            entry(Long.class, toPlatformRepresentation(forLong, representations)),
            entry(double.class, toPlatformRepresentation(forDouble, representations)),
            entry(Double.class, toPlatformRepresentation(forDouble, representations)),
            entry(boolean.class, toPlatformRepresentation(forBoolean, representations)),
            entry(Boolean.class, toPlatformRepresentation(forBoolean, representations)),
            entry(BigDecimal.class, toPlatformRepresentation(forDecimal, representations)),
            entry(LocalDate.class, toPlatformRepresentation(forDate, representations)),
            entry(LocalTime.class, toPlatformRepresentation(forTime, representations)),
            entry(LocalDateTime.class, toPlatformRepresentation(forTimestamp, representations)),
            entry(ZonedDateTime.class, toPlatformRepresentation(forZonedTimestamp, representations)),
            entry(String.class, toPlatformRepresentation(forString, representations))
        ),
        buildCanonicalDefaults(
            toPlatformRepresentation(forInt, representations),
            toPlatformRepresentation(forLong, representations),
            toPlatformRepresentation(forDouble, representations),
            toPlatformRepresentation(forBoolean, representations),
            toPlatformRepresentation(forDecimal, representations),
            toPlatformRepresentation(forDate, representations),
            toPlatformRepresentation(forTime, representations),
            toPlatformRepresentation(forTimestamp, representations),
            toPlatformRepresentation(forZonedTimestamp, representations),
            toPlatformRepresentation(forString, representations)
        ),
        maxPrecisionMap
    );
  }

  /**
   * Function converting provided Java Type to the supported platform type.
   */
  @Nonnull
  public Optional<PlatformTypeRepresentation> toPlatformType(@Nonnull final Class<?> clazz) {
    return Optional.ofNullable(this.mapping.get(clazz));
  }

  /**
   * Returns empty only when the canonical table lacks the constant, which happens with the
   * single-map constructor or a caller-supplied map missing it.
   */
  @Nonnull
  public Optional<PlatformTypeRepresentation> getDefaultForCanonical(@Nonnull final CanonicalColumnType canonical) {
    return Optional.ofNullable(this.canonicalDefaults.get(canonical));
  }

  /**
   * Case-insensitive by normalising the argument, so "decimal" and "Decimal" both find a key
   * stored as "DECIMAL".
   */
  @Nonnull
  public Optional<Long> getMaxPrecisionForType(@Nonnull final String typeName) {
    // Locale.ENGLISH keeps the uppercasing independent of the default locale, where for example
    // Turkish rules would turn "i" into a dotted capital.
    return Optional.ofNullable(this.maxPrecisionByTypeName.get(typeName.toUpperCase(Locale.ENGLISH)));
  }

  private static Map<CanonicalColumnType, PlatformTypeRepresentation> buildCanonicalDefaults(
      final PlatformTypeRepresentation forInt,
      final PlatformTypeRepresentation forLong,
      final PlatformTypeRepresentation forDouble,
      final PlatformTypeRepresentation forBoolean,
      final PlatformTypeRepresentation forDecimal,
      final PlatformTypeRepresentation forDate,
      final PlatformTypeRepresentation forTime,
      final PlatformTypeRepresentation forTimestamp,
      final PlatformTypeRepresentation forZonedTimestamp,
      final PlatformTypeRepresentation forString
  ) {
    // The loop visits every enum constant, so the result is complete as long as mapCanonicalType
    // returns for each one.
    final EnumMap<CanonicalColumnType, PlatformTypeRepresentation> defaults = new EnumMap<>(CanonicalColumnType.class);
    for (CanonicalColumnType type : CanonicalColumnType.values()) {
      defaults.put(type, mapCanonicalType(type, forInt, forLong, forDouble, forBoolean, forDecimal, forDate, forTime,
          forTimestamp, forZonedTimestamp, forString));
    }
    return defaults;
  }

  private static PlatformTypeRepresentation mapCanonicalType(CanonicalColumnType type,
                                                             PlatformTypeRepresentation forInt,
                                                             PlatformTypeRepresentation forLong,
                                                             PlatformTypeRepresentation forDouble,
                                                             PlatformTypeRepresentation forBoolean,
                                                             PlatformTypeRepresentation forDecimal,
                                                             PlatformTypeRepresentation forDate,
                                                             PlatformTypeRepresentation forTime,
                                                             PlatformTypeRepresentation forTimestamp,
                                                             PlatformTypeRepresentation forZonedTimestamp,
                                                             PlatformTypeRepresentation forString) {
    // The switch expression over the enum must cover every constant, so a new CanonicalColumnType
    // value fails compilation here until it is assigned a category. Unsigned types widen one step:
    // UINT32 reaches 4,294,967,295, above the int maximum of 2,147,483,647, so it maps to long,
    // and UINT64 exceeds the long maximum, so it maps to decimal. Binary and interval types fall
    // back to the string representation.
    return switch (type) {
      case BOOL -> forBoolean;
      case UINT8, INT8, UINT16, INT16, INT32 -> forInt;
      case UINT32, INT64 -> forLong;
      case FLOAT16, FLOAT32, FLOAT64 -> forDouble;
      case DECIMAL, UINT64 -> forDecimal;
      case DATE -> forDate;
      case TIME -> forTime;
      case TIMESTAMP -> forTimestamp;
      case TIMESTAMPTZ -> forZonedTimestamp;
      case STRING, BINARY, INTERVAL_YEARS_MONTHS, INTERVAL_DAYS_NANOSECONDS -> forString;
    };
  }

  private static PlatformTypeRepresentation toPlatformRepresentation(
      @Nonnull final DataTypeDescription description,
      @Nonnull final List<PlatformTypeRepresentation> representations
  ) {
    // Matching ignores case, so a description named "varchar" selects a representation named
    // "VARCHAR"; when names repeat, the first in list order wins.
    return representations.stream()
        .filter(pt -> pt.name.equalsIgnoreCase(description.getName()))
        .findFirst().orElseThrow(() ->
            new IllegalArgumentException("Cannot find platform representation for " + description.getName()));
  }

  /**
   * When two descriptions share a name after uppercasing, the later one overwrites the earlier;
   * the returned map is immutable.
   */
  private static Map<String, Long> buildMaxPrecisionMap(final List<DataTypeDescription> typeDescriptions) {
    HashMap<String, Long> result = new HashMap<>();
    for (DataTypeDescription description : typeDescriptions) {
      if (description.getMaxPrecision() != null) {
        result.put(description.getName().toUpperCase(Locale.ENGLISH), description.getMaxPrecision());
      }
    }
    return Map.copyOf(result);
  }
}
