// Stand-in for the Facebook sign-in service: the signed-in account (id and picture url as the
// sign-in returned them).
package com.facebook;

import android.net.Uri;

public class Profile
{
    private static Profile currentProfile = null;

    private final String id;
    private final String pictureUrl;

    public Profile(String id, String pictureUrl)
    {
        this.id = id;
        this.pictureUrl = pictureUrl;
    }

    public static Profile getCurrentProfile()
    {
        return currentProfile;
    }

    public static void setCurrentProfile(Profile profile)
    {
        currentProfile = profile;
    }

    String getId()
    {
        return id;
    }

    /** The picture url the sign-in returned, whatever the size asked; null if it returned none. */
    public Uri getProfilePictureUri(int width, int height)
    {
        return pictureUrl == null ? null : Uri.parse(pictureUrl);
    }

    String getPictureUrl()
    {
        return pictureUrl;
    }
}
