// Stand-in for Google Play services' LocationSettingsRequest: the location requests whose needs
// SettingsApi checks against the device's settings.
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

public class LocationSettingsRequest {

    final List<LocationRequest> peticiones;

    private LocationSettingsRequest(List<LocationRequest> peticiones) {
        this.peticiones = peticiones;
    }

    public static final class Builder {

        private final List<LocationRequest> peticiones = new ArrayList<LocationRequest>();

        public Builder addLocationRequest(LocationRequest request) {
            peticiones.add(request);
            return this;
        }

        /** The settings screen opened here has no "never" choice, so there is nothing to change. */
        public Builder setAlwaysShow(boolean show) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest(new ArrayList<LocationRequest>(peticiones));
        }
    }
}
