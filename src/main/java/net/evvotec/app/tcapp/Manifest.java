package net.evvotec.app.tcapp;

/**
 * Custom permission names declared by the app.
 */
public final class Manifest {
    /**
     * Full name of the app's own C2D_MESSAGE permission.
     */
    public static final class permission {
        public static final String C2D_MESSAGE = "net.evvotec.app.tcapp.permission.C2D_MESSAGE";
    }
}
