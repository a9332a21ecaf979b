/*
 * Exposes the custom C2D_MESSAGE permission name as a string constant.
 */
package rfh.sa.yoviajo;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="rfh.sa.yoviajo.permission.C2D_MESSAGE";
    }
}
