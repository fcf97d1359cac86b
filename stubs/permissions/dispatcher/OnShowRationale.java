// Stand-in for PermissionsDispatcher's @OnShowRationale annotation: the served 4.x is AndroidX-only.
package permissions.dispatcher;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the method that gets a {@link a_2} request when a rationale should be shown before asking
 * again. Callers use it bare only.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.CLASS)
public @interface OnShowRationale {
}
