package com.garbevan.scanword.dbClasses;

/**
 * One row of a ranked list: the player and the result on that page.
 */
public class UserRatings
{
    public int id;
    public String name;
    public String photo;
    public int level;
}
