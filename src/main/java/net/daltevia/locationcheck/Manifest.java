/*
 * Holds the name of the app's own maps-receive permission as a constant.
 */
package net.daltevia.locationcheck;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="net.daltevia.locationcheck.permission.MAPS_RECEIVE";
    }
}
