/*
 * A body of only the credentials, as SocialLogout sends.
 */
package com.garbevan.scanword.dbClasses;

public class SimpleInfo
{
    public int user_id;
    public String password;
}
