// Stand-in for Google Play services' Api: the type of the API constants a GoogleApiClient is
// built with (LocationServices.API, ActivityRecognition.API).
package com.google.android.gms.common.api;

public final class Api {
}
