/*
 * Holds the app's MAPS_RECEIVE permission name as a constant.
 */
package net.brivaria.ajrnii;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE = "net.brivaria.ajrnii.permission.MAPS_RECEIVE";
    }

}
