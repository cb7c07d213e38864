/* Stand-in of the Niagara host API, written from this module's calls: the slot-code annotation. Source only; nothing reads it. */
package javax.baja.nre.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface Facet {
  String name() default "";
  String value();
}
