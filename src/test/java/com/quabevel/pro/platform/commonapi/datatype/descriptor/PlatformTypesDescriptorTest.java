/*
 * Checks that PlatformTypesDescriptor forwards date-time questions to its
 * PlatformDateTimeDescriptor, returns its own representation list, and turns an empty class lookup
 * from the converter into an exception.
 */
package com.quabevel.pro.platform.commonapi.datatype.descriptor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.quabevel.pro.platform.commonapi.capabilities.PlatformDateTimeTerm;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class PlatformTypesDescriptorTest {
  /**
   * A stub that tags each pattern with its kind, so each assertion shows which method the
   * descriptor called.
   */
  private final PlatformDateTimeDescriptor dateTimes = new PlatformDateTimeDescriptor() {
    @Override
    public List<PlatformDateTimeTerm> supportedDateTimeTerms() {
      return List.of(PlatformDateTimeTerm.YEAR, PlatformDateTimeTerm.DAY);
    }

    @Override
    public Set<String> datePatterns(String pattern) {
      return Set.of("date:" + pattern);
    }

    @Override
    public Set<String> dateTimePatterns(String pattern) {
      return Set.of("datetime:" + pattern);
    }

    @Override
    public Set<String> zonedDateTimePatterns(String pattern) {
      return Set.of("zoned:" + pattern);
    }
  };
  /**
   * A single TEXT entry, unlike the converter's representations, so supportedTypes can be seen
   * returning this list.
   */
  private final List<PlatformTypeRepresentation> types = List.of(new PlatformTypeRepresentation("TEXT"));
  private final PlatformTypesDescriptor descriptor = new PlatformTypesDescriptor(dateTimes, types,
      PlatformTypeConverterTest.converter(
          PlatformTypeConverterTest.NAMES.stream().map(PlatformTypeRepresentation::new).toList()));

  @Test
  void unmappedClassFails() {
    assertEquals("INTEGER", descriptor.toPlatformType(Integer.class).name);
    // The converter test gets an empty result for Float; here the same lookup throws
    // IllegalStateException naming the class in full.
    var error = assertThrows(IllegalStateException.class, () -> descriptor.toPlatformType(Float.class));
    assertEquals("Cannot find suitable platform type for the class 'java.lang.Float'", error.getMessage());
  }

  @Test
  void delegatesDateTimesToPlatformDescriptor() {
    assertEquals(List.of(PlatformDateTimeTerm.YEAR, PlatformDateTimeTerm.DAY), descriptor.supportedDateTimeTerms());
    assertEquals(Set.of("date:yyyy"), descriptor.datePatterns("yyyy"));
    assertEquals(Set.of("datetime:HH"), descriptor.dateTimePatterns("HH"));
    assertEquals(Set.of("zoned:z"), descriptor.zonedDateTimePatterns("z"));
    assertEquals(types, descriptor.supportedTypes());
  }
}
