/*
 * Holds one shared TimeAccountSync in the public api field, which stays null until init() is
 * called.
 */
package com.synetra.community.time.sync;

public class TimeAccountSyncHolder
{
    public TimeAccountSync api;
    private static final TimeAccountSyncHolder instance = new TimeAccountSyncHolder();


    private TimeAccountSyncHolder()
    {
        // Private constructor to prevent instantiation
    }


    public static TimeAccountSyncHolder getInstance()
    {
        return instance;
    }


    public void init()
    {
        try
        {
            // Each call replaces api with a new instance, so a listener set on the old one is
            // lost.
            api = new TimeAccountSync();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
