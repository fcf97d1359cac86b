// Stand-in for PermissionsDispatcher's PermissionRequest (permissions.dispatcher.a_2): the served 4.x is AndroidX-only.
package permissions.dispatcher;

/**
 * The pending permission request handed to an @OnShowRationale method.
 */
public interface a_2 {
    /** Proceeds: asks the system for the permissions again. */
    void a();
}
