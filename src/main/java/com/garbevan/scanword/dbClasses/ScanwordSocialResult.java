/*
 * ConnectSocial's reply, which carries only a status flag.
 */
package com.garbevan.scanword.dbClasses;

public class ScanwordSocialResult
{
    public boolean status;
}
