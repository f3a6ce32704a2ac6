// Stand-in for the ad service: only what ActivityRating calls. No ads are shown here.
package com.appodeal.ads;

import android.app.Activity;

public class Appodeal
{
    public static void hide(Activity activity, int adTypes)
    {
        // nothing to hide: this stand-in shows no ads
    }
}
