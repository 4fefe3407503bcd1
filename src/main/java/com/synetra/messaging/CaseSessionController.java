/*
 * Drives one live case list session on a CaseListController and feeds it entries from the chat
 * store. startSession must run first: it stores the loading listener, builds the action list,
 * creates and opens the controller, and then fills the recent list and search results from the
 * chat's status and topic lists. sendMessage, sendAttachment, updateTitle and the publish methods
 * do nothing while no controller exists. As the controller's listener, the class passes loading
 * and refresh events to the LoadingListener, and createCase stores a new case through the
 * CasePresenter from CaseModule.
 */
package com.synetra.messaging;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.ixteDex.casesBase.cases.base.details.list.CaseMember;
import com.synetra.community.communities.MessageStatus;
import com.quaravel.dialoguelogiclib.lib.ListItem;
import com.quaravel.roseslibrary.library.AppUtils;
import app.cases.config.ScreenUtils;
import app.cases.list.CaseListController;
import app.cases.list.CaseModule;
import app.cases.list.CasePresenter;
import app.cases.model.EventRecord;
import app.cases.types.ActionType;
import app.cases.types.RecordKind;
import app.chat.feed.ChatManager;
import app.chat.feed.DialogManager;
import app.file.UploadQueue;
import app.model3.Submission;
import app.profile.images.ImageUtils;

import java.util.ArrayList;

public class CaseSessionController implements CaseListController.CaseListener
{
    private Context context;
    private Activity activity;
    private LoadingListener loadingListener;
    private CaseListController liveController;
    /**
     * Filled by initActions and handed to startSearch; it stays null until startSession runs.
     */
    private ArrayList<String> actions;
    private String sessionTag = "";

    public CaseSessionController(Context context, Activity activity)
    {
        this.context = context;
        this.activity = activity;
    }

    /**
     * Receives controller queue changes: false when loading starts and true on refresh.
     */
    public interface LoadingListener
    {
        void onQueueChanged(boolean reload);
    }

    /**
     * Turns each ListItem into an unselected CaseMember with an empty role and sent status: the
     * item's name becomes the id, its key becomes the name and its owner becomes the photo URL.
     * Null input yields null, and an empty list yields an empty list.
     */
    private ArrayList<CaseMember> toCases(ArrayList<ListItem> items)
    {
        if (items != null)
        {
            ArrayList<CaseMember> result = new ArrayList<>();
            for (int i = 0; i < items.size(); i++)
            {
                ListItem listItem = items.get(i);
                CaseMember item = new CaseMember();
                item.setId(listItem.getName());
                item.setName(listItem.getKey());
                item.setPhotoUrl(listItem.getOwner());
                item.setRole("");
                item.setSelected(false);
                // Appending the loop index keeps the extras distinct within one batch even when
                // every item gets the same timestamp string; for example, items 0 and 1 get that
                // timestamp followed by 0 and by 1.
                item.setExtra(ImageUtils.getTimestampString() + i);

                item.setStatus(MessageStatus.sent.getCode());

                result.add(item);
            }
            return result;
        }
        else
            return null;
    }
    /**
     * Applies the same mapping as toCases plus two lookups per item: the role comes from
     * lookupDisplayName on the owner, and the group comes from lookupNameByNumber on the name.
     */
    private ArrayList<CaseMember> toCasesWithNames(ArrayList<ListItem> items)
    {
        if (items != null)
        {
            ArrayList<CaseMember> result = new ArrayList<>();
            for (int i = 0; i < items.size(); i++)
            {
                ListItem listItem = items.get(i);
                CaseMember item = new CaseMember();
                item.setId(listItem.getName());
                item.setName(listItem.getKey());
                item.setPhotoUrl(listItem.getOwner());
                item.setRole(lookupDisplayName(listItem.getOwner()));
                item.setGroup(lookupNameByNumber(listItem.getName()));
                item.setSelected(false);
                item.setExtra(ImageUtils.getTimestampString() + i);
                item.setStatus(MessageStatus.sent.getCode());

                result.add(item);
            }
            return result;
        }
        else
            return null;
    }

    /**
     * Returns a local file path for the number: the newest thumbnail in the user's folder when the
     * number matches the session token, otherwise the chat store's profile path, or null when no
     * chat store exists.
     */
    private String lookupNameByNumber(String number)
    {
        // the current user's own entry comes from the local profile folder
        if (AppUtils.sessionToken != null && AppUtils.sessionToken.contentEquals(number))
        {
            return ImageUtils.getLatestThumbnailPath(AppUtils.userDirPath);
        }
        else
        {
            ChatManager sqlite = DialogManager.getInstance().dialog;
            if (sqlite != null)
            {
                return sqlite.getProfilePath(number);
            }
            else
                return null;
        }
    }

    /**
     * Returns whatever getPresenceColor gives for the number and the store's presence states. An
     * empty string comes back when the store is missing, when the number is null or empty, or on
     * any exception.
     */
    private String lookupDisplayName(String number)
    {
        try
        {
            DialogManager dm = DialogManager.getInstance();
            if (dm.dialog != null && number != null && number.length() > 0)
            {
                ChatManager sqlite = dm.dialog;
                return sqlite.getPresenceColor(number, sqlite.getPresenceStates());
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Runs the controller's start sequence in order: session info, then a search seeded with the
     * action list, then opening the case view in the given frame. The actions list must already be
     * built, and startSession builds it before reaching here.
     */
    private void startLiveSession(String backTitle, String label, FrameLayout marketBasketMiniFrame, boolean preLoad, boolean hideFabAction)
    {
        try
        {
            if(liveController != null)
            {
                liveController.setSessionInfo("live", "", "", "");
                liveController.startSearch(actions, null, true, false, true, backTitle, label, "none", true);
                liveController.openCases(activity, marketBasketMiniFrame, preLoad, hideFabAction);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void createLiveController(Activity activity, Context context, CaseListController.CaseListener listener, String mobile, String customerName,
                                      FrameLayout marketBasketMiniFrame, int caseMode,
                                      String rootName, String rootId, UploadQueue uploadQueue, boolean preLoad, boolean hideFabAction)
    {
        try
        {
            // Each call replaces any earlier controller, so later calls act only on the newest
            // session.
            liveController = new CaseListController(activity, context, listener, mobile, customerName, marketBasketMiniFrame, caseMode, uploadQueue);
            // rootName and rootId arrive here as the back title and the label of the search.
            startLiveSession(rootName, rootId, marketBasketMiniFrame, preLoad, hideFabAction);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onClose()
    {
    }

    @Override
    public void onLoading()
    {
        try
        {
            if(loadingListener != null)
            {
                loadingListener.onQueueChanged(false);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onLoaded()
    {

    }

    @Override
    public void onRefresh()
    {
        try
        {
            if(loadingListener != null)
            {
                loadingListener.onQueueChanged(true);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onPageChanged(int index)
    {

    }

    @Override
    public void onAddRequested()
    {

    }

    @Override
    public void onOpenCase(int position, EventRecord item, boolean selected, boolean hideSearchButton, boolean showBasketPreview)
    {

    }

    @Override
    public void onEditCase(int position, EventRecord item, boolean selected, boolean hideSearchButton, boolean showBasketPreview)
    {

    }

    public CaseListController getLiveController()
    {
        return liveController;
    }

    /**
     * Passes the text to the controller's search; before a session has started, the message is
     * dropped silently.
     */
    public void sendMessage(String message)
    {
        if (liveController != null)
        {
            liveController.search(message);
        }
    }

    public void sendAttachment(Submission contentItem, String localPath, boolean resend)
    {
        if (liveController != null)
        {
            liveController.handleAction(contentItem, localPath, resend);
        }
    }

    /**
     * Builds a fresh list on each call, so a repeated startSession never doubles the six entries.
     */
    private void initActions()
    {
        actions = new ArrayList<>();
        actions.add("edit");
        actions.add("delete");
        actions.add("approve");
        actions.add("draft");
        actions.add("complete");
        actions.add("cancel");
    }

    public void startSession(FrameLayout marketBasketMiniFrame, String mobile, String customerName, LoadingListener loadingListener,
                             int caseMode,  String rootName, String rootId, UploadQueue uploadQueue, boolean preLoad, boolean hideFabAction,String tag)
    {
        // The listener and tag are stored before the controller is created, so loading callbacks
        // fired during creation already reach the new listener.
        this.loadingListener = loadingListener;
        this.sessionTag = tag;
        initActions();
        createLiveController(activity, context, this, customerName, mobile, marketBasketMiniFrame, caseMode, rootName, rootId, uploadQueue, preLoad, hideFabAction);
        // The people and groups that the chat holds are those a case's members are picked from; a
        // fresh chat's empty lists leave the names that landed before.
        ChatManager chat = DialogManager.getInstance().dialog;
        if (chat != null && !chat.getStatusList().isEmpty())
        {
            publishCasesWithNames(chat.getStatusList());
        }
        if (chat != null && !chat.getTopicStates().isEmpty())
        {
            publishCases(chat.getTopicStates());
        }
    }
    public void updateTitle(String title)
    {
        try
        {
            if (liveController != null)
            {
                liveController.setCaseFilter(title);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Creates a case from the given text after stripping its formatting; blank text shows a toast
     * instead.
     */
    public void createCase(String forMobile, String phoneNumber)
    {
        String dateString = "";
        long startTime = 0;
        try
        {
            String caseText = ImageUtils.stripFormatting(phoneNumber);
            if(caseText.trim().length()>0)
            {
                String name = caseText;
                // The case name keeps at most 50 characters, so an 80-character text is cut to its
                // first 50; the search text is built from that cut name.
                if(caseText.length() > 50) // first 50 chars
                {
                    name = name.substring(0, 50);
                }
                String search = ImageUtils.stripFormatting(name);
                String description = "";
                try
                {
                    // If the timestamp does not parse as a long, startTime stays 0 while
                    // dateString keeps the unparsed text, and that text is still used for the date
                    // and end fields.
                    dateString = ScreenUtils.currentTimestamp();
                    startTime = Long.parseLong(dateString);
                }
                catch (NumberFormatException e)
                {
                    e.printStackTrace();
                }

                String end = dateString;
                String createdTime = ImageUtils.formatCurrentTime();

                // With no presenter, no case is created and the user gets no message.
                CasePresenter presenter = CaseModule.getInstance().getPresenter();
                if (presenter != null)
                {
                    // The same createdTime is passed for both time arguments, and the record
                    // carries the add action with the status Active.
                    presenter.createCase(forMobile, "newcase", RecordKind.cases.getCode(), dateString, name,
                            search, description, createdTime, createdTime, ActionType.add.getCode(), startTime, 0, end, "Active");
                }
            }
            else
            {
                Toast.makeText(context, "Unable to add as Case", Toast.LENGTH_LONG).show();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void publishCases(ArrayList<ListItem> items)
    {
        try
        {
            if (liveController != null)
            {
                // toCases returns null for null input, so null items reach setSearchResults as
                // null.
                liveController.setSearchResults(toCases(items));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Unlike publishCases, this fills the controller's recent list and runs the per-item lookups
     * in toCasesWithNames.
     */
    public void publishCasesWithNames(ArrayList<ListItem> items)
    {
        try
        {
            if (liveController != null)
            {
                liveController.setRecentList(toCasesWithNames(items));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
