package app.chat.feed;

/**
 * Community, conversation and group events that the chat manager received, each with the id it
 * concerns.
 */
public interface TextCallbacks {

    void onCommunityCreated(String id);

    void onCommunityMemberAdded(String id);

    void onCommunityMemberLeft(String id);

    void onCommunityRemoved(String id);

    void onConversationAdded(String id);

    void onConversationMemberLeft(String id);

    void onConversationRemoved(String id);

    void onGroupMemberAdded(String id);

    void onGroupMemberLeft(String id);

    void onGroupRemoved(String id);
}
