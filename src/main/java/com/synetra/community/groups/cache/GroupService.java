/*
 * Holds the one GroupService, created when the class loads. Its requester stays null until init()
 * runs, and each init() call replaces it with a new GroupRequester that has no listener.
 */
package com.synetra.community.groups.cache;

public class GroupService {

    // Singleton instance
    private static final GroupService instance = new GroupService();

    public GroupRequester requester;

    // Constructor for the singleton instance
    private GroupService() {

    }

    public static GroupService getInstance() {
        return instance;
    }

    public void init() {
        try {
            requester = new GroupRequester();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
