/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package dk.melnenix.bilen;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "dk.melnenix.bilen.permission.C2D_MESSAGE";
    }
}
