// Stand-in for PermissionsDispatcher's @RuntimePermissions annotation: the served 4.x is AndroidX-only.
package permissions.dispatcher;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an activity or fragment whose runtime permissions are handled by a companion
 * *PermissionsDispatcher class. No processor runs over it here; the companions are written by hand.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.CLASS)
public @interface RuntimePermissions {
}
