package online.ixdenex;

/**
 * Symbolic constants for the components of the app's manifest file.
 */
public final class Manifest {

    /**
     * Permission names declared by the app.
     */
    public static final class permission {
        /**
         * Must match the permission name declared in the app manifest exactly.
         */
        public static final String MAPS_RECEIVE = "com.myapp.android.locationapi.maps.permission.MAPS_RECEIVE";
    }
}
