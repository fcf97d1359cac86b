// Stand-in for PermissionsDispatcher's @OnPermissionDenied annotation: the served 4.x is AndroidX-only.
package permissions.dispatcher;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the method that runs when the permissions in value() are denied.
 * Callers use it both bare and with one permission, so value() defaults to empty.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.CLASS)
public @interface OnPermissionDenied {
    String[] value() default {};
}
