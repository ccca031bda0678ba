/*
 * Builds a PlatformTypeConverter from ten lowercase type descriptions and upper-case
 * representations, then checks lookups by Java class, by canonical type and by name for precision,
 * and the failure when a description has no representation.
 */
package com.quabevel.pro.platform.commonapi.datatype.descriptor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.quabevel.pro.dataio.api.CanonicalColumnType;
import com.quabevel.pro.platform.commonapi.datatype.DataTypeDescription;

import java.math.BigDecimal;
import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.Test;

class PlatformTypeConverterTest {
  /**
   * Order matters: converter passes the descriptions positionally in this order, and the second
   * test drops a representation by one of these names.
   */
  static final List<String> NAMES =
      List.of("INTEGER", "BIGINT", "DOUBLE", "BOOLEAN", "NUMERIC", "DATE", "TIME", "TIMESTAMP", "TIMESTAMPTZ", "VARCHAR");

  static PlatformTypeConverter converter(List<PlatformTypeRepresentation> representations) {
    // Descriptions use lowercase names while representations keep upper-case ones, so the
    // assertions show that matching ignores case.
    var d = NAMES.stream().map(name -> new DataTypeDescription(name.toLowerCase(), null)).toList();
    // The last list gives NUMERIC a precision of 38 and reuses the varchar description, whose
    // precision is null.
    return PlatformTypeConverter.of(d.get(0), d.get(1), d.get(2), d.get(3), d.get(4), d.get(5), d.get(6), d.get(7),
        d.get(8), d.get(9), representations, List.of(new DataTypeDescription("NUMERIC", 38L), d.get(9)));
  }

  @Test
  void mapsClassesCanonicalTypesAndPrecisionsByName() {
    var converter = converter(NAMES.stream().map(PlatformTypeRepresentation::new).toList());

    assertEquals("BIGINT", converter.toPlatformType(long.class).orElseThrow().name);
    assertEquals("NUMERIC", converter.toPlatformType(BigDecimal.class).orElseThrow().name);
    // No description covers Float, so the lookup is empty rather than an error.
    assertEquals(Optional.empty(), converter.toPlatformType(Float.class));
    // UINT32 values exceed INTEGER's signed range, and the test expects BIGINT for them; BINARY
    // expects the VARCHAR representation.
    assertEquals("BIGINT", converter.getDefaultForCanonical(CanonicalColumnType.UINT32).orElseThrow().name);
    assertEquals("VARCHAR", converter.getDefaultForCanonical(CanonicalColumnType.BINARY).orElseThrow().name);
    assertEquals(Optional.of(38L), converter.getMaxPrecisionForType("numeric"));
    assertEquals(Optional.empty(), converter.getMaxPrecisionForType("VARCHAR"));
  }

  @Test
  void descriptionWithoutRepresentationFails() {
    var representations = NAMES.stream().filter(name -> !name.equals("DATE")).map(PlatformTypeRepresentation::new).toList();

    var error = assertThrows(IllegalArgumentException.class, () -> converter(representations));
    // The message names the lowercase description name, not the representation's spelling.
    assertEquals("Cannot find platform representation for date", error.getMessage());
  }
}
