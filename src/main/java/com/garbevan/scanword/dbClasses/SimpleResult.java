/*
 * The reply of SaveRatingName and SocialLogout: a flag and a message.
 */
package com.garbevan.scanword.dbClasses;

public class SimpleResult
{
    public boolean status;
    public String message;
}
