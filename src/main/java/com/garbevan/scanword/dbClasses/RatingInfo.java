package com.garbevan.scanword.dbClasses;

/**
 * The player's stats sent to the game server for the ratings of one language.
 */
public class RatingInfo
{
    public int user_id;
    public String password;
    public int time;
    public int rating_scanword;
    public int total_scanword;
    public int daily_scanwords;
    public int diamonds;
    public int gallery;
    public int collections;
    public int stars;
    public String language;
}
