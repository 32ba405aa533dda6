// Stand-in for Google Play services' ActivityRecognition: the API constant a client adds.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public class ActivityRecognition {

    public static final Api API = new Api();
}
