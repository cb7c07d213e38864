/* Stand-in of the Niagara host API, written from this module's calls: the slot-code annotation. Source only; nothing reads it. */
package javax.baja.nre.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.TYPE)
public @interface NiagaraActions {
  NiagaraAction[] value();
}
