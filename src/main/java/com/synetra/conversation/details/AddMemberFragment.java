/*
 * Lets the user add people to a group conversation, either by typing contacts into a text field or
 * by picking members of a community from bottom-sheet lists, and then posts them to the server.
 * The host calls setCommunityId, and optionally setExistingMembers and setListener, before the
 * view is created; onViewCreated then binds views and uses the community type to decide whether
 * the member picker row is shown. For a "people" community, loadMembers fetches the roster and
 * MemberParseTask runs parseMembers off the main thread to fill memberList, leaving out accounts
 * already in the group. Picker choices come back through onConfirmSelection, which either switches
 * the community or appends to selectedMembers, shown in a horizontal list. On submit, typed text
 * and selected ids are joined, addMembers posts them, and handleAddResult resets the form on
 * success while the listener hears about loading and completion.
 */
package com.synetra.conversation.details;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.synetra.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.quaravel.dialoguelogiclib.lib.DialogueItem;
import com.quaravel.dialoguelogiclib.lib.FileEntry;
import com.quaravel.dialoguelogiclib.lib.ListItem;
import com.quaravel.dialoguelogiclib.lib.MenuNode;
import com.quaravel.roseslibrary.library.LibraryConfig;

import app.account.Account;
import app.meeting.net.Endpoint;
import app.meeting.net.EndpointUrl;
import app.meeting.net.PostRequestTask;
import app.meeting.net.QueryBuilder;
import app.profile.images.ImageUtils;
import app.api3.ApiEndpoint;
import app.api3.ApiParams;
import app.api3.JsonPostTask;
import app.api3.ApiUrlBuilder;
import app.chat.feed.ChatManager;
import app.chat.feed.DialogManager;
import app.itemlist.SelectionPanel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddMemberFragment extends Fragment implements SelectionPanel.SelectionListener {

    /**
     * Parent rows are shown or hidden as a whole; the containers, labels and icons inside them are
     * the click targets.
     */
    private RelativeLayout memberPickerParent, communityPickerParent;
    private LinearLayout memberPickerContainer, communityPickerContainer;
    private ImageView submitIcon, memberIcon, communityIcon;
    private TextView memberLabel, communityLabel;
    private EditText nameEdit;
    private RecyclerView memberRecycler;
    private MemberListAdapter membersAdapter;
    /**
     * Accounts already in the group; parseMembers drops any fetched member that isComparable to
     * one of these through isExistingMember.
     */
    private ArrayList<Account> existingMembers;
    /**
     * Members of the current community that can still be picked; refilled by parseMembers on a
     * worker thread and emptied by clearMembers.
     */
    private ArrayList<ListItem> memberList;
    /**
     * Members the user has confirmed in the picker; created in onViewCreated and given to
     * MemberListAdapter for the horizontal list.
     */
    private ArrayList<ListItem> selectedMembers;
    /**
     * Community passed in by setCommunityId; this one, not the picker choice, is sent with the add
     * request.
     */
    private String communityId = "none";
    /**
     * Community currently chosen in the picker; its members are what loadMembers fetches.
     */
    private String selectedId = "none";
    private String communityName = "All";
    /**
     * Holds whichever panel, member or community, was opened last, so the sheet's dismiss listener
     * clears the right selection.
     */
    private SelectionPanel memberPicker;
    private String groupId;
    /**
     * Extra value of the starting community, looked up in setCommunityId and applied once the
     * views exist.
     */
    private String communityType;
    /**
     * One sheet is reused while it is showing; showSheet swaps its content instead of stacking a
     * second dialog.
     */
    private BottomSheetDialog sheetDialog;
    private AddMemberListener listener;


    /**
     * Every view in a picker row shares one handler object, so tapping the icon, label or
     * container does the same thing.
     */
    private View.OnClickListener onSubmitClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            submitMembers();
        }
    };

    private View.OnClickListener onMemberPickClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openMemberPicker();
        }
    };
    private View.OnClickListener onCommunityPickClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openCommunityPicker();
        }
    };

    /**
     * Showing the member row starts a fetch for selectedId; hiding it clears both lists so members
     * of a previous community cannot be submitted.
     */
    private void setMemberPickerVisible(boolean visible) {
        try {
            if (visible) {
                memberPickerParent.setVisibility(View.VISIBLE);
                loadMembers(selectedId);
            } else {
                memberPickerParent.setVisibility(View.GONE);
                clearMembers();
            }
        } catch (Exception E) {
            E.printStackTrace();
        }
    }

    /**
     * userId carries the whole comma-joined list built by submitMembers, not a single id. The task
     * receives the built URL and the query string as its two parameters, reports loading before
     * and after the request, then hands the raw response to handleAddResult.
     */
    private synchronized void addMembers(String communityId, String groupId, String userId) {
        Endpoint newconversationmember;
        new PostRequestTask(LibraryConfig.connectionConfig) {
            @Override
            protected void onPostExecute(String response) {
                if (AddMemberFragment.this.listener != null) {
                    AddMemberFragment.this.listener.onLoading(false);
                }
                AddMemberFragment.this.handleAddResult(response);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (AddMemberFragment.this.listener != null) {
                    AddMemberFragment.this.listener.onLoading(true);
                }
            }
        }.execute(new String[]{new EndpointUrl(newconversationmember = Endpoint.newconversationmember,
                "newconversationmember", LibraryConfig.deviceToken, LibraryConfig.baseUrl).buildUrl(),
                new QueryBuilder(newconversationmember).buildQuery(communityId, groupId, userId)});
    }

    private void openMemberPicker() {
        try {
            Toast toast;
            // An empty or missing roster gives the "no members" toast. If every roster entry is
            // already selected, the filtered list is empty and the "already selected" toast shows
            // instead; for example roster ids 4 and 5 with both selected.
            if (memberList != null && memberList.size() > 0) {
                ArrayList<ListItem> list = selectedMembers.size() > 0
                        ? excludeSelected(memberList, selectedMembers) : memberList;
                if (list != null && list.size() > 0) {
                    // Built with mode argument 0 and an item list; the result returns through
                    // onConfirmSelection.
                    memberPicker = new SelectionPanel(getActivity(), list, this, 0, false, false, false, null, false, false,
                            false, false, null);
                    showSheet(getContext(), memberPicker.createView(1, "", 0, 1));
                    return;
                }
                toast = Toast.makeText(getContext(), "Members are already selected", Toast.LENGTH_SHORT);
            } else {
                toast = Toast.makeText(getContext(), "Selected Community doesn't have any members", Toast.LENGTH_SHORT);
            }
            toast.show();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    private void openCommunityPicker() {
        try {
            if (getSession() != null) {
                // Nothing happens when there is no session; an empty topic list gives a toast.
                if (getSession().getTopicItems() != null && getSession().getTopicItems().size() > 0) {
                    ArrayList<ListItem> list = toCommunityItems(getSession().getTopicItems());
                    memberPicker = new SelectionPanel(getActivity(), list, this, 2, false, false, false, null, false, false,
                            false, false, null);
                    showSheet(getContext(), memberPicker.createView(1, "", 1, 0));
                } else {
                    Toast.makeText(getContext(), "No Communities to select", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loading is turned on here but turned off only in MemberParseTask.onPostExecute, so the
     * indicator covers both the request and the parsing. The response and the community id are
     * passed on as the parse task's two parameters.
     */
    public void loadMembers(final String communityId) {
        ApiEndpoint messagepeoplegroups;
        new JsonPostTask() {
            @Override
            protected void onPostExecute(String response) {
                new MemberParseTask().execute(new String[]{response, communityId});
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (AddMemberFragment.this.listener != null) {
                    AddMemberFragment.this.listener.onLoading(true);
                }
            }
        }.execute(new String[]{new ApiUrlBuilder(messagepeoplegroups = ApiEndpoint.messagepeoplegroups,
                "messagepeoplegroups", LibraryConfig.deviceToken).build(),
                new ApiParams(messagepeoplegroups).build(communityId)});
    }

    private void clearMembers() {
        try {
            if (memberList != null) {
                memberList.clear();
            }
            // The recycler is only hidden when selectedMembers exists, which is after
            // onViewCreated has run.
            if (selectedMembers != null) {
                selectedMembers.clear();
                // The adapter is notified so the horizontal list stops showing members that were
                // just cleared.
                if (membersAdapter != null) {
                    membersAdapter.notifyDataSetChanged();
                }
                memberRecycler.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Safe to call when no sheet exists or it is already closed; both checks guard dismiss.
     */
    private void dismissSheet() {
        try {
            if (sheetDialog != null && sheetDialog.isShowing()) {
                sheetDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Communities of type "people" (and the "none" entry) become selectable items.
    private ArrayList<ListItem> toCommunityItems(ArrayList<DialogueItem> communities) {
        ArrayList<ListItem> items = new ArrayList<>();
        try {
            for (int i = 0; i < communities.size(); i++) {
                // Because && binds tighter than ||, an item is kept when its extra is "people", or
                // when its title is "none" whatever its extra is.
                if (communities.get(i).getExtra() != null && communities.get(i).getExtra().contentEquals("people")
                        || communities.get(i).getTitle().contentEquals("none")) {
                    ListItem item = new ListItem();
                    // Title becomes the object id and subtitle the shown name; getCommunityName
                    // and getCommunityType search the same title field, so a picked id can be
                    // looked up there.
                    item.setObjectId(communities.get(i).getTitle());
                    item.setKey(communities.get(i).getSubtitle());
                    item.setKind("Community");
                    item.setCode(communities.get(i).getCode());
                    items.add(item);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * The member's latest profile image path; the current user's comes from their own profile
     * folder, not the session. Returns null when there is no session.
     */
    private String getMemberInfo(String id) {
        try {
            // The current user's own image comes from their profile folder, other members from the
            // session.
            String currentUserId = LibraryConfig.userId;
            if (currentUserId != null && currentUserId.contentEquals(id)) {
                return ImageUtils.getLatestThumbnailPath(LibraryConfig.userDirPath);
            }
            ChatManager session = DialogManager.getInstance().dialog;
            if (session != null) {
                return session.getProfilePath(id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // Returns the items of list whose ids do not appear in excluded.
    private ArrayList<ListItem> excludeSelected(ArrayList<ListItem> list, ArrayList<ListItem> excluded) {
        ArrayList<ListItem> result = new ArrayList<>();
        try {
            // Nested scan comparing object ids; for example list ids 1, 2, 3 with 2 excluded gives
            // 1 and 3. An exception stops the scan and returns what was gathered so far.
            for (int i = 0; i < list.size(); i++) {
                boolean found = false;
                for (int j = 0; j < excluded.size(); j++) {
                    if (list.get(i).getObjectId().contentEquals(excluded.get(j).getObjectId())) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    result.add(list.get(i));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Maps a presence status to its colour through the session. Returns "" when there is no
     * session, when status is null or empty, or on an exception.
     */
    private String resolveStatus(String status) {
        try {
            DialogManager holder = DialogManager.getInstance();
            if (holder.dialog != null && status != null && status.length() > 0) {
                ChatManager session = holder.dialog;
                return session.getPresenceColor(status, session.getPresenceStates());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    // Comma separated ids of the selected members.
    private String getSelectedIds() {
        try {
            if (selectedMembers != null && selectedMembers.size() > 0) {
                StringBuilder builder = new StringBuilder();
                // A comma goes after every id except the last, so ids 7 and 9 give "7,9"; with
                // nothing selected the result is "".
                for (int i = 0; i < selectedMembers.size(); i++) {
                    builder.append(selectedMembers.get(i).getObjectId());
                    if (i != selectedMembers.size() - 1) {
                        builder.append(",");
                    }
                }
                return builder.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Runs inside MemberParseTask.doInBackground, not on the main thread. It fills memberList only
     * when status is "1". A status of "1" with no "members" array returns and leaves the previous
     * list untouched. A null response or any other status falls through to clearMembers, which
     * touches views and so is posted to the main thread.
     */
    private void parseMembers(String response, String communityId) {
        try {
            if (response != null) {
                JSONObject object = new JSONObject(response);
                // optString returns "" for a missing key, so a response without "status" takes the
                // clearing path.
                if (object.optString("status").contentEquals("1")) {
                    JSONArray array = object.optJSONArray("members");
                    if (array != null) {
                        // The list object is reused, not replaced, so references held elsewhere
                        // see the new contents.
                        if (memberList == null) {
                            memberList = new ArrayList<>();
                        } else {
                            memberList.clear();
                        }
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject member = array.optJSONObject(i);
                            // Null entries and members already in the group are skipped, so the
                            // picker offers only people who can still be added.
                            if (member != null && !isExistingMember(member.optString("id"))) {
                                ListItem item = new ListItem();
                                item.setObjectId(member.optString("id"));
                                item.setKey(member.optString("name"));
                                item.setKind("Personal");
                                item.setImage(member.optString("image"));
                                item.setThumbnail(member.optString("thumbnail"));
                                item.setImageDateTime(member.optString("imagedatetime"));
                                item.setStatus(member.optString("status"));
                                // status is set twice with the same value. The second value is
                                // also resolved to its presence colour.
                                String status = member.optString("status");
                                item.setStatus(status);
                                item.setStatusText(resolveStatus(status));
                                // The label holds the member's profile image path, or null when it
                                // cannot be found.
                                item.setLabel(getMemberInfo(item.getObjectId()));
                                memberList.add(item);
                            }
                        }
                    }
                    return;
                }
            }
            memberRecycler.post(this::clearMembers);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null response is reported as a connection problem and any status other than "1" as a
     * failure. A response that is not valid JSON throws, is caught, and shows no toast.
     */
    private synchronized void handleAddResult(String response) {
        try {
            Toast toast;
            if (response != null) {
                if (new JSONObject(response).optString("status").contentEquals("1")) {
                    onMembersAdded();
                    return;
                }
                toast = Toast.makeText(getContext(), "Unable to add members, try again", Toast.LENGTH_SHORT);
            } else {
                toast = Toast.makeText(getContext(), "Need Internet connection", Toast.LENGTH_SHORT);
            }
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onMembersAdded() {
        try {
            // Clears both lists and the typed text; dropping the adapter makes the next
            // confirmation build a new one through setupSelectedList.
            clearMembers();
            nameEdit.setText("");
            membersAdapter = null;
            if (listener != null) {
                listener.onMembersAdded();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void submitMembers() {
        if (nameEdit != null) {
            String members = nameEdit.getText().toString().trim();
            String selectedIds = getSelectedIds();
            if (members.length() > 0 && selectedIds.length() > 0) {
                members = members + "," + selectedIds;
            } else if (members.length() <= 0) {
                if (selectedIds.length() > 0) {
                    members = selectedIds;
                } else {
                    members = "";
                }
            }
            if (members.length() > 0) {
                addMembers(communityId, groupId, members);
            } else {
                Toast.makeText(getContext(), "Provide Email/Mobile/Number or Select Members", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * A null or empty type leaves the views as inflated. "people" hides the community row and
     * loads members for selectedId; any other type shows the community row labelled "All" and
     * keeps the member row hidden until a people community is picked.
     */
    private void applyCommunityType(String type) {
        try {
            if (type != null && type.length() > 0) {
                if (type.contentEquals("people")) {
                    communityPickerParent.setVisibility(View.GONE);
                    setMemberPickerVisible(true);
                } else {
                    communityPickerParent.setVisibility(View.VISIBLE);
                    setCommunityLabel("All");
                    setMemberPickerVisible(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupSelectedList() {
        try {
            // Removing a chip deletes it by position from selectedMembers and hides the list once
            // nothing is left.
            membersAdapter = new MemberListAdapter(getContext(), selectedMembers, new MemberListAdapter.OnMemberRemoveListener() {
                @Override
                public void onRemoveClicked(ListItem item, int position) {
                    try {
                        AddMemberFragment.this.selectedMembers.remove(position);
                        AddMemberFragment.this.membersAdapter.notifyItemRemoved(position);
                        if (AddMemberFragment.this.selectedMembers.size() == 0) {
                            AddMemberFragment.this.memberRecycler.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            memberRecycler.setVisibility(View.VISIBLE);
            // Chips are laid out in one horizontal row.
            memberRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            RecyclerView.ItemAnimator itemAnimator = memberRecycler.getItemAnimator();
            // Turning off change animations stops notifyDataSetChanged from cross-fading chips
            // that did not move.
            if (itemAnimator instanceof SimpleItemAnimator) {
                ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
            }
            memberRecycler.setAdapter(membersAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isExistingMember(String id) {
        try {
            if (existingMembers != null && id != null) {
                for (int i = 0; i < existingMembers.size(); i++) {
                    // An account matches when its name equals the fetched member id.
                    if (existingMembers.get(i).getName().contentEquals(id)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Must run before setClickListeners; an exception here leaves later fields null and is only
     * printed.
     */
    private void bindViews(View view) {
        try {
            nameEdit = (EditText) view.findViewById(R.id.nameEdtTxt);
            communityPickerParent = (RelativeLayout) view.findViewById(R.id.community_sel_parent);
            communityIcon = (ImageView) view.findViewById(R.id.community_icon);
            communityPickerContainer = (LinearLayout) view.findViewById(R.id.linear_community_select);
            communityLabel = (TextView) view.findViewById(R.id.button_community_select);
            memberPickerParent = (RelativeLayout) view.findViewById(R.id.member_sel_parent);
            memberIcon = (ImageView) view.findViewById(R.id.member_icon);
            memberPickerContainer = (LinearLayout) view.findViewById(R.id.linear_member_select);
            memberLabel = (TextView) view.findViewById(R.id.button_member_select);
            memberRecycler = (RecyclerView) view.findViewById(R.id.mem_recycler_view);
            submitIcon = (ImageView) view.findViewById(R.id.submitImg);
            // Both picker icons are tinted through ImageUtils once they are bound.
            ImageUtils.tintImageView(getContext(), communityIcon);
            ImageUtils.tintImageView(getContext(), memberIcon);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setCommunityLabel(String label) {
        try {
            if (communityLabel != null) {
                if (label != null && label.length() > 0) {
                    communityLabel.setText(label);
                } else {
                    communityLabel.setText("All");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs bindViews to have run; a null view throws, is caught, and leaves the remaining
     * listeners unset.
     */
    private void setClickListeners() {
        try {
            communityPickerContainer.setOnClickListener(onCommunityPickClick);
            communityLabel.setOnClickListener(onCommunityPickClick);
            communityIcon.setOnClickListener(onCommunityPickClick);
            memberIcon.setOnClickListener(onMemberPickClick);
            memberPickerContainer.setOnClickListener(onMemberPickClick);
            memberLabel.setOnClickListener(onMemberPickClick);
            submitIcon.setOnClickListener(onSubmitClick);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * This, onSwitchToMembers and onSelectAll are empty; only onConfirmSelection and onClose act
     * on the picker.
     */
    @Override
    public void onSwitchToGroups(boolean firstOption, boolean secondOption, boolean thirdOption,
            ArrayList<FileEntry> files, boolean fourthOption, boolean fifthOption, boolean sixthOption,
            MenuNode node) {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to its container.
        return inflater.inflate(R.layout.conv_add_member_frag, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // Order matters: views must be bound before listeners are set, and selectedMembers
            // must exist before applyCommunityType, which may clear or load lists.
            bindViews(view);
            setClickListeners();
            selectedMembers = new ArrayList<>();
            applyCommunityType(communityType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSwitchToMembers(boolean firstOption, boolean secondOption, boolean thirdOption,
            ArrayList<FileEntry> files, boolean fourthOption, boolean fifthOption, boolean sixthOption,
            MenuNode node) {}

    @Override
    public void onClose() {
        // Closing the panel dismisses the sheet, which in turn clears the panel's selection
        // through the dismiss listener.
        dismissSheet();
    }

    @Override
    public void onSelectAll(ArrayList<FileEntry> files, boolean firstOption, boolean secondOption,
            boolean thirdOption, MenuNode node) {}

    /**
     * Finds the topic whose title equals id and returns its subtitle; a null or empty id, no
     * session, no topics or no match gives "All".
     */
    public String getCommunityName(String id) {
        try {
            if (getSession() != null && id != null && id.length() > 0 && getSession().getTopicItems() != null
                    && getSession().getTopicItems().size() > 0) {
                for (int i = 0; i < getSession().getTopicItems().size(); i++) {
                    if (id.contentEquals(getSession().getTopicItems().get(i).getTitle())) {
                        return getSession().getTopicItems().get(i).getSubtitle();
                    }
                }
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return "All";
    }

    /**
     * Returns the matching topic's extra, which may be null; on no match it returns "All", which
     * is never "people", so the member row stays hidden.
     */
    public String getCommunityType(String id) {
        try {
            if (getSession() != null && id != null && id.length() > 0 && getSession().getTopicItems() != null
                    && getSession().getTopicItems().size() > 0) {
                for (int i = 0; i < getSession().getTopicItems().size(); i++) {
                    if (id.contentEquals(getSession().getTopicItems().get(i).getTitle())) {
                        return getSession().getTopicItems().get(i).getExtra();
                    }
                }
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return "All";
    }

    /**
     * The current chat session from the DialogManager singleton; null when no session is open.
     */
    public ChatManager getSession() {
        return DialogManager.getInstance().dialog;
    }

    @Override
    public void onConfirmSelection(int mode, ArrayList<ListItem> items, ArrayList<FileEntry> files,
            boolean firstOption, boolean secondOption, boolean thirdOption, boolean fourthOption, MenuNode node) {
        try {
            // Mode 0 is handled as a community choice using only the first item; any other mode
            // appends the items as chosen members.
            if (mode == 0) {
                ListItem item = items.get(0);
                dismissSheet();
                communityName = item.getKey();
                selectedId = item.getObjectId();
                setCommunityLabel(item.getKey());
                // For example picking a topic whose extra is "people" shows the member row and
                // fetches its roster; any other type hides the row and clears both lists.
                setMemberPickerVisible(getCommunityType(selectedId).contentEquals("people"));
            } else {
                dismissSheet();
                selectedMembers.addAll(items);
                // The adapter is null on the first confirmation and after a successful add, so it
                // is built then; otherwise the existing one is refreshed and the list shown again.
                if (membersAdapter == null) {
                    setupSelectedList();
                } else {
                    if (memberRecycler.getVisibility() == View.GONE) {
                        memberRecycler.setVisibility(View.VISIBLE);
                    }
                    membersAdapter.notifyDataSetChanged();
                }
                memberRecycler.scrollToPosition(items.size() - 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must be set before members are parsed for the filter to apply.
     */
    public void setExistingMembers(ArrayList<Account> existingMembers) {
        this.existingMembers = existingMembers;
    }

    /**
     * Reads the session's topics, so it needs an open session; it must run before onViewCreated,
     * which applies the looked-up communityType.
     */
    public void setCommunityId(String communityId, String groupId) {
        this.communityId = communityId;
        selectedId = communityId;
        this.groupId = groupId;
        communityName = getCommunityName(communityId);
        communityType = getCommunityType(communityId);
    }

    public void setListener(AddMemberListener listener) {
        this.listener = listener;
    }

    public void showSheet(Context context, View view) {
        try {
            // A sheet already on screen just gets the new content; its listeners and callback stay
            // in place.
            if (sheetDialog != null && sheetDialog.isShowing()) {
                sheetDialog.setContentView(view);
                return;
            }
            sheetDialog = new BottomSheetDialog(context);
            sheetDialog.setContentView(view);
            sheetDialog.setDismissWithAnimation(true);
            // Touches outside do not close the sheet; it closes through the panel, a collapse or a
            // hide.
            sheetDialog.setCanceledOnTouchOutside(false);
            // Any dismissal clears the last panel's selection so reopening starts unchecked.
            sheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (AddMemberFragment.this.memberPicker != null) {
                        AddMemberFragment.this.memberPicker.clearSelection();
                    }
                }
            });
            sheetDialog.show();
            // design_bottom_sheet is the Material library's container view inside
            // BottomSheetDialog; it is expanded at once instead of opening at peek height.
            FrameLayout layout = (FrameLayout) sheetDialog.findViewById(R.id.design_bottom_sheet);
            BottomSheetBehavior.from(layout).setState(BottomSheetBehavior.STATE_EXPANDED);
            final BottomSheetBehavior behavior = BottomSheetBehavior.from(layout);
            behavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onSlide(View bottomSheet, float slideOffset) {}

                @Override
                public void onStateChanged(View bottomSheet, int newState) {
                    try {
                        // Keep the sheet expanded while dragging; collapsing or hiding closes it.
                        if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                        } else if (newState == BottomSheetBehavior.STATE_COLLAPSED
                                || newState == BottomSheetBehavior.STATE_HIDDEN) {
                            AddMemberFragment.this.sheetDialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the member response off the main thread, then turns off loading once parsing ends.
     */
    private class MemberParseTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            try {
                // Anything but exactly response and community id is ignored, though onPostExecute
                // still reports loading off.
                if (params != null && params.length == 2) {
                    String response = params[0];
                    String communityId = params[1];
                    AddMemberFragment.this.parseMembers(response, communityId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (AddMemberFragment.this.listener != null) {
                AddMemberFragment.this.listener.onLoading(false);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Host callbacks: onLoading brackets each network request and onMembersAdded fires after the
     * server accepts an add.
     */
    public interface AddMemberListener {
        void onMembersAdded();

        void onLoading(boolean loading);
    }
}
