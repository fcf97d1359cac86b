// Stand-in for PermissionsDispatcher's @NeedsPermission annotation: the served 4.x is AndroidX-only.
package permissions.dispatcher;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the method that runs once the permissions in value() are granted.
 * Callers use it both bare and with one permission, so value() defaults to empty.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.CLASS)
public @interface NeedsPermission {
    String[] value() default {};
}
