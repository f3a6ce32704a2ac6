package com.garbevan.scanword.dbClasses;

import java.util.ArrayList;

/**
 * The three ranked lists, the player's place and result on each, and the count of ranked players.
 */
public class RatingResult
{
    public boolean status;
    public ArrayList<UserRatings> user_places_scanword;
    public ArrayList<UserRatings> user_places_time;
    public ArrayList<UserRatings> user_places_diamonds;
    public int totalPlacesScanword;
    public int totalPlacesTime;
    public int totalPlacesDiamonds;
    public int myPlaceScanword;
    public int myPlaceTime;
    public int myPlaceDiamonds;
    public int myRatingScanword;
    public int myRatingTime;
    public int myRatingDiamonds;
}
