/*
 * Keeps one process-wide CommunityService; service stays null until init runs, and each init call
 * replaces it with a new instance.
 */
package com.synetra.community.service;

public class ServiceHolder
{
    private static final ServiceHolder instance = new ServiceHolder();
	
    public CommunityService service;

    private ServiceHolder()
    {
    }

	public static ServiceHolder getInstance()
	{
        return instance;
    }
	
	public void init()
	{
		try
		{
			service = new CommunityService();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
