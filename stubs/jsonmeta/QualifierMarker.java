// Stand-in for a JSON library's qualifier meta-annotation (named here under the package the app's
// shrunken code gives it): marks annotations that qualify a type.
package jsonmeta;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.ANNOTATION_TYPE})
public @interface QualifierMarker {
}
