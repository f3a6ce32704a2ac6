/*
 * ConnectSocial's body: the credentials plus the social photo and id.
 */
package com.garbevan.scanword.dbClasses;

public class ScanwordSocialInfo
{
    public int user_id;
    public String password;
    public String photo;
    public int vk_id;
}
