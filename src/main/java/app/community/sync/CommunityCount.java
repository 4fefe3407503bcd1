/*
 * One named member tally kept in a community's options: count is the running total and
 * memberCounts maps integer day keys to amounts. CommunityManager bumps count per message and
 * stamps today's key with it when saving. On reload it drops every key except today's and the
 * two-days-back one.
 */
package app.community.sync;

import java.io.Serializable;
import java.util.HashMap;

public class CommunityCount implements Serializable {
    public String name;
    public String subtitle;
    public int count;
    public HashMap<Integer, Integer> memberCounts;
    public CommunityCount(String name, String subtitle, int count, HashMap<Integer, Integer> counts) {
        this.name = name;
        this.subtitle = subtitle;
        this.count = count;
        this.memberCounts = counts;
    }
    public int getCount() {
        return count;
    }
    public String getName() {
        return name;
    }
    public HashMap<Integer, Integer> getMemberCounts() {
        return memberCounts;
    }
    public void setCount(int count) {
        this.count = count;
    }
    public void setMemberCounts(HashMap<Integer, Integer> counts) {
        this.memberCounts = counts;
    }
}
