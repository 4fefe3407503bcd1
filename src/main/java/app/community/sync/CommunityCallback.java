/*
 * Declares what CommunityManager reports outward (loading state, list refreshes, community and
 * invitation counts, selection changes) and the type filter it reads back.
 */
package app.community.sync;

import com.quaravel.dialoguelogiclib.lib.DialogueItem;

public interface CommunityCallback {
    void setLoading(boolean loading);
    void showCommunity(DialogueItem community);
    void updateCommunityCount(String title, int count);
    void showInvitationCount(int count);
    void refreshList(boolean refresh);
    void onSelectedUpdated(DialogueItem selectedCommunity);
    String getSelectedType();
}
