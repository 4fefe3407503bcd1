/*
 * Receives loading state, fetched community JSON, and sync responses together with the files to
 * save them into.
 */
package app.community.sync;

import java.io.File;

public interface CommunityLoader {
    void setLoading(boolean loading);
    void onCommunitiesReceived(String json);
    void onSyncResult(int tag, String result, boolean refresh, File communityFile, File communityFileDir, File invitationFile, File invitationFileDir, String today);
}
