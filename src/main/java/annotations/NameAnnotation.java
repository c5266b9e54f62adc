/*
 * Declares a class-level annotation holding one name string, kept at runtime so reflection can
 * read it.
 */
package annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface NameAnnotation {
    String name();
}
