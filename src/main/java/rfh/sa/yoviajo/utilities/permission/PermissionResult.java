package rfh.sa.yoviajo.utilities.permission;

/**
 * The answer to a runtime permission request.
 */
public interface PermissionResult {
    void permissionGranted();

    void permissionNotGranted();
}
