package com.quamedex.bases.ad;

import android.location.Location;

/**
 * Where the device is, for the advert statistics; null when not known.
 */
public interface LocationProvider {

    Location getLocation();
}
