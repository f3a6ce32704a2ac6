/*
 * SaveRatingName's body: the credentials, the new name and the language.
 */
package com.garbevan.scanword.dbClasses;

public class ScanwordSaveNameInfo
{
    public int user_id;
    public String password;
    public String name;
    public String language;
}
