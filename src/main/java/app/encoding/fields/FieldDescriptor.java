/*
 * Identifies a field by name plus a map of extra properties keyed by class, with value equality
 * over both parts.
 */
package app.encoding.fields;

import java.util.Collections;
import java.util.Map;

public final class FieldDescriptor {
  public final String name;
  public final Map<Class<?>, Object> properties;

  public FieldDescriptor(String name, Map<Class<?>, Object> properties) {
    this.name = name;
    this.properties = properties;
  }

  @Override
  public final boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof FieldDescriptor)) {
      return false;
    }
    FieldDescriptor fieldDescriptor = (FieldDescriptor) obj;
    // A null name throws here rather than comparing unequal.
    if (!this.name.equals(fieldDescriptor.name)) {
      return false;
    }
    return this.properties.equals(fieldDescriptor.properties);
  }

  @Override
  public final int hashCode() {
    // Combines the two parts in the same way as equals, so equal descriptors hash alike, e.g. two
    // results of of("id") match.
    return (this.name.hashCode() * 31) + this.properties.hashCode();
  }

  /**
   * Gives a descriptor with no properties, so it equals only another descriptor with the same name
   * and an empty map.
   */
  public static FieldDescriptor of(String name) {
    return new FieldDescriptor(name, Collections.emptyMap());
  }

  @Override
  public final String toString() {
    StringBuilder sb = new StringBuilder("FieldDescriptor{name=");
    sb.append(this.name);
    sb.append(", properties=");
    // Only the property values are printed; their class keys are left out.
    sb.append(this.properties.values());
    sb.append("}");
    return sb.toString();
  }
}
