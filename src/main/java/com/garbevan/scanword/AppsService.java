/*
 * Declares the four POST calls of the game server. Each takes a request object from dbClasses,
 * sent as the JSON body, and a Callback that receives the matching result type. Each path is
 * joined to the endpoint of the adapter that builds the service.
 */
package com.garbevan.scanword;

import com.garbevan.scanword.dbClasses.RatingInfo;
import com.garbevan.scanword.dbClasses.RatingResult;
import com.garbevan.scanword.dbClasses.ScanwordSaveNameInfo;
import com.garbevan.scanword.dbClasses.ScanwordSocialInfo;
import com.garbevan.scanword.dbClasses.ScanwordSocialResult;
import com.garbevan.scanword.dbClasses.SimpleInfo;
import com.garbevan.scanword.dbClasses.SimpleResult;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;

/**
 * The game server's calls, each a JSON body answered asynchronously on the main thread.
 */
public interface AppsService {

    @POST("/GetRatings")
    void GetRatings(@Body RatingInfo info, Callback<RatingResult> callback);

    @POST("/SaveRatingName")
    void SaveRatingName(@Body ScanwordSaveNameInfo info, Callback<SimpleResult> callback);

    @POST("/ConnectSocial")
    void ConnectSocial(@Body ScanwordSocialInfo info, Callback<ScanwordSocialResult> callback);

    /**
     * Sends only the credentials, as a SimpleInfo.
     */
    @POST("/SocialLogout")
    void SocialLogout(@Body SimpleInfo info, Callback<SimpleResult> callback);
}
