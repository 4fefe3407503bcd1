/*
 * Keeps the in-memory list of communities as DialogueItems, with a "none" placeholder at index 0,
 * plus the selected community and the invitation count, and reports changes through
 * CommunityCallback. loadCommunities either starts a sync through TaskLauncher at once or, on
 * refresh, first replays the list and invitation count cached in object files under the storage
 * path. It syncs again when the cached file is not named for today. onSyncResult and
 * onCommunitiesReceived rebuild the list from a JSON response, carry member tallies over by title
 * where a previous list is given, and re-point the selection to the new objects. Incoming messages
 * bump per-type tallies in an item's options, and the saves drop the "none" entry and write on
 * background threads.
 */
package app.community.sync;

import com.quaravel.dialoguelogiclib.lib.DialogueItem;
import com.quaravel.dialoguelogiclib.lib.DialogueItemComparator;
import com.quaravel.dialoguelogiclib.lib.FileUtil;
import com.quaravel.dialoguelogiclib.lib.MenuNode;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommunityManager implements CommunityLoader {
    private CommunityCallback callback;
    /**
     * The live list handed out by getCommunities, so callers' edits land here. The rebuild paths
     * and sortCommunities keep the "none" item at index 0, which onMessageReceived and
     * selectDefaultCommunity rely on.
     */
    private ArrayList<DialogueItem> communities = new ArrayList<>();
    private int invitationCount;
    /**
     * Subdirectory of storagePath whose first listed file is read as the cached community list and
     * overwritten by saveCommunities.
     */
    private final String communitiesFolder = "Communities";
    private String storagePath;
    /**
     * Matched to list items by title, not identity; the rebuilds re-point it to the new object
     * with the same title. Methods here read its title directly, so it must be set before loading,
     * saving or receiving messages.
     */
    private DialogueItem selectedCommunity;
    public CommunityManager(String storagePath, CommunityCallback callback) {
        this.callback = callback;
        this.storagePath = storagePath;
    }
    /**
     * A null file skips the save. The try covers only starting the thread, so exceptions thrown by
     * the write itself are not caught here.
     */
    private void saveCommunitiesInBackground(File file, File fileDir) {
        if (file != null) {
            try {
                new Thread(() -> writeCommunities(file, fileDir)).start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    private void writeCommunities(File file, File fileDir) {
        // The snapshot is taken when the thread runs, so it includes list changes made before
        // then. Removing "none" from it leaves the live list intact.
        ArrayList<DialogueItem> writeList = new ArrayList<>(communities);
        for (int i = 0; i < writeList.size(); i++) {
            if (writeList.get(i).getTitle().contentEquals("none")) {
                // Only the first "none" item is dropped; the break also keeps the index loop from
                // skipping the element shifted into slot i.
                writeList.remove(i);
                break;
            }
        }
        // loadCommunities later reads back whichever file this directory lists first and casts it
        // to this list type.
        FileUtil.writeObjectFile(writeList, file.getAbsolutePath());
        FileUtil.deleteFilesExcept(fileDir, file);
    }
    private void saveInvitationsInBackground(File invitationFile, File invitationFileDir) {
        if (invitationFile != null) {
            try {
                new Thread(() -> writeInvitations(invitationFile, invitationFileDir)).start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    private void writeInvitations(File file, File fileDir) {
        // The count is written as a boxed Integer, which loadCommunities casts back when reading
        // the invitations directory.
        FileUtil.writeObjectFile(getInvitationCount(), file.getAbsolutePath());
        FileUtil.deleteFilesExcept(fileDir, file);
    }
    /**
     * Copies each argument into the same-named DialogueItem field. Callers pass values by
     * position, not by meaning: the sync paths put the JSON "type" into extra, "members" into code
     * and "created" into label.
     */
    private DialogueItem createCommunity(String title, String subtitle, String text, String imageUrl, String nextId,
                                         String code, String hint, String audioUrl, String videoUrl,
                                         String note, String extra, String label, ArrayList<CommunityCount> options) {
        DialogueItem item = new DialogueItem();
        item.setTitle(title);
        item.setSubtitle(subtitle);
        item.setText(text);
        item.setImageUrl(imageUrl);
        item.setNextId(nextId);
        item.setLabel(label);
        item.setCode(code);
        item.setHint(hint);
        item.setAudioUrl(audioUrl);
        item.setVideoUrl(videoUrl);
        item.setNote(note);
        item.setExtra(extra);
        item.setOptions(options);
        return item;
    }
    /**
     * Names both target files after todayKey and hands them, with their directories, to
     * startCommunitySync. Here file is the communities directory and fileDir the invitations
     * directory, as loadCommunities passes them.
     */
    private void syncFiles(int tag, boolean refresh, File file, File fileDir, String todayKey, String category) {
        File communityFile = FileUtil.createFileIfMissing(file.getAbsolutePath() + "/" + todayKey);
        File invitationFile = FileUtil.createFileIfMissing(fileDir + "/" + todayKey);
        startCommunitySync(tag, refresh, communityFile, file, invitationFile, fileDir, category, todayKey);
    }
    /**
     * Tells the callback when the given item carries the selected community's title;
     * removeCommunity calls it before removing the item.
     */
    private void notifySelectedChanged(DialogueItem item) {
        if (item.getTitle().contentEquals(getSelectedCommunity().getTitle())) {
            callback.onSelectedUpdated(item);
        }
    }
    /**
     * Adds item at the top or the end and returns whether the selection has been re-pointed yet.
     * Callers thread that flag through a loop, so only the first item whose title matches the
     * selection is adopted. When previous is given, the first previous item with the same title
     * has its day counts rolled by updateMemberCounts, and its options list moves onto the new
     * item so tallies survive the rebuild.
     */
    private boolean addOrMerge(DialogueItem item, boolean isFirst, boolean didSelect, ArrayList<DialogueItem> previous, String todayKey) {
        try {
            if (isFirst) {
                communities.add(0, item);
            } else {
                communities.add(item);
            }
            if (!didSelect) {
                if (getSelectedCommunity().getTitle().contentEquals(item.getTitle())) {
                    setSelectedCommunity(item);
                    didSelect = true;
                }
            }
            if (previous != null) {
                for (int i = 0; i < previous.size(); i++) {
                    if (previous.get(i).getTitle().contentEquals(item.getTitle())) {
                        updateMemberCounts(previous.get(i), todayKey);
                        // The options list object is shared, not copied, so old and new item point
                        // at the same CommunityCount entries.
                        item.setOptions(previous.get(i).getOptions());
                        break;
                    }
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return didSelect;
    }
    /**
     * Rolls each option's day map forward to todayKey. Entries other than today and two days back
     * are summed into missingCount and removed, that sum is taken off count, and what remains
     * beyond the two-days-back value is filed under today. todayKey must parse as an int. It is
     * null only from onCommunitiesReceived, where previous is null, so this method is never
     * reached.
     */
    private void updateMemberCounts(DialogueItem item, String todayKey) {
        try {
            if (item.getOptions() != null) {
                for (int i = 0; i < item.getOptions().size(); i++) {
                    HashMap<Integer, Integer> map = item.getOptions().get(i).getMemberCounts();
                    if (map != null) {
                        int missingCount = 0;
                        int yesterdayCount = 0;
                        int twoDaysAgo = Integer.parseInt(FileUtil.twoDaysAgoKey());
                        Iterator<Map.Entry<Integer, Integer>> iterator = map.entrySet().iterator();
                        while (iterator.hasNext()) {
                            Map.Entry<Integer, Integer> entry = iterator.next();
                            int date = entry.getKey();
                            // An entry already under today's key is kept here and then overwritten
                            // below.
                            if (date == Integer.parseInt(todayKey) || date == twoDaysAgo) {
                                if (date == twoDaysAgo) {
                                    yesterdayCount = entry.getValue();
                                }
                            } else {
                                missingCount += entry.getValue();
                                iterator.remove();
                            }
                        }
                        // Example: count 10 and map {older: 3, two-days-back: 2} give missingCount
                        // 3 and yesterdayCount 2. newDateCount is then 10 - 3 - 2 = 5, today maps
                        // to 5, count becomes 7, and the two-days-back 2 stays.
                        int newDateCount = item.getOptions().get(i).getCount() - missingCount;
                        if (newDateCount != yesterdayCount) {
                            newDateCount = newDateCount - yesterdayCount;
                        } else {
                            newDateCount = 0;
                        }
                        // Negative results, as when removed entries exceed count, are clamped to 0
                        // for today's entry and for the total.
                        map.put(Integer.parseInt(todayKey), Math.max(newDateCount, 0));
                        item.getOptions().get(i).setMemberCounts(map);
                        item.getOptions().get(i).setCount(Math.max((item.getOptions().get(i).getCount() - missingCount), 0));
                    }
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the list with the stored items after a leading "none", sets the invitation count
     * and schedules a save into communityFile. Synchronized on the manager, like
     * onCommunitiesReceived and onSyncResult, so these three rebuilds never run at the same time.
     * The finally always clears the loading state, even when communitiesList is null or a step
     * throws.
     */
    private synchronized void applyCommunities(int tag, ArrayList<DialogueItem> communitiesList, boolean refresh, int invitationCount, File communityFile, File communityFileDir, String todayKey) {

        try {
            if (communitiesList != null) {
                // previous holds the very objects appended below, so each item matches the first
                // stored item with its title, normally itself. For such items this pass only rolls
                // their day counts forward to todayKey.
                ArrayList<DialogueItem> previous = new ArrayList<>(communitiesList);
                communities.clear(); // Start fresh
                DialogueItem none = buildCommunity(null,true);
                boolean selected = addOrMerge(none, true, false, previous, todayKey); // Insert at top
                for (int i = 0; i < communitiesList.size(); i++) {
                    selected = addOrMerge(communitiesList.get(i), false, selected, previous, todayKey); // Append
                }
                callback.refreshList(refresh);
            }
            // Runs even when communitiesList is null, so the invitation count and the save still
            // happen.
            setInvitationCount(invitationCount);
            saveCommunitiesInBackground(communityFile, communityFileDir);
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            callback.setLoading(false);
        }
    }
    /**
     * Lifts out the first "none" entry, sorts the rest with DialogueItemComparator,
     * then puts it back at index 0. An empty list is left untouched.
     */
    public void sortCommunities() {
        try {
            if (communities != null && communities.size() > 0) {
                DialogueItem noneItem = null;
                boolean foundNone = false;
                // Keep "none" at top
                for (int i = 0; i < communities.size(); i++) {
                    if (communities.get(i).getTitle().contentEquals("none")) {
                        noneItem = communities.get(i);
                        foundNone = true;
                        communities.remove(i);
                        break;
                    }
                }
                // Sorts the shared list in place, so anyone holding getCommunities() sees the new
                // order.
                Collections.sort(communities, new DialogueItemComparator());
                // Reinsert "none" at the top
                if (foundNone) {
                    communities.add(0, noneItem);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Re-points the selection to the matching item of communitiesList and stamps each option's
     * memberCounts with today's count. It then writes the list on a new thread over the first file
     * in the Communities directory. Nothing is written when the storage path is missing or that
     * directory lists no file; in this class only syncFiles and loadCommunities create files
     * there.
     */
    public void saveCommunities(ArrayList<DialogueItem> communitiesList) {
        try {
            if (communitiesList != null) {
                for (int i = 0; i < communitiesList.size(); i++) {
                    if (getSelectedCommunity().getTitle().contentEquals(communitiesList.get(i).getTitle())) {
                        setSelectedCommunity(communitiesList.get(i));
                        break;
                    }
                }
            }
            if (communitiesList != null && FileUtil.isExistingDirectory(storagePath)) {
                String filePath = FileUtil.getOrCreateSubdirPath(storagePath, communitiesFolder);
                File fileDir = new File(filePath);
                File[] files = fileDir.listFiles();
                if (files != null && files.length > 0) {
                    File file = files[0];
                    if (file != null && file.exists()) {
                            ArrayList<DialogueItem> writeList = new ArrayList<>(communitiesList);
                            // Walking backwards lets remove(j) drop every "none" item without
                            // shifting entries not yet visited.
                            for (int j = writeList.size() - 1; j >= 0; j--) {
                                if (writeList.get(j).getTitle().contentEquals("none")) {
                                    writeList.remove(j);
                                    continue;
                                }
                                // writeList is a shallow copy, so the option objects stamped below
                                // are the live ones in communitiesList too.
                                ArrayList<CommunityCount> options = writeList.get(j).getOptions();
                                if (options != null && options.size() > 0) {
                                    for (int i = 0; i < options.size(); i++) {
                                        if (options.get(i) != null) {
                                            HashMap<Integer, Integer> counts = options.get(i).getMemberCounts();
                                            if (counts == null) {
                                                counts = new HashMap<>();
                                            }
                                            // Overwrites any earlier value for today: with count
                                            // 4, today's key now maps to 4.
                                            counts.put(Integer.parseInt(FileUtil.todayKey()), options.get(i).getCount());
                                            options.get(i).setMemberCounts(counts);
                                        }
                                    }
                                    writeList.get(j).setOptions(options);
                                }
                            }
                            // Each save runs on its own thread, so its order relative to other
                            // background writes is not fixed.
                            new Thread(() -> FileUtil.writeObjectFile(writeList, file.getAbsolutePath())).start();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void setLoading(boolean loading) {
        callback.setLoading(loading);
    }
    /**
     * Sums count over every option of every item, including the "none" item if it carries options.
     */
    public int getTotalMemberCount() {
        int total = 0;
        for (DialogueItem item : getCommunities()) {
            if (item.getOptions() != null) {
                for (CommunityCount option : item.getOptions()) {
                    total += option.getCount();
                }
            }
        }
        return total;
    }
    public void setInvitationCount(int count) {
        this.invitationCount = count;
        callback.showInvitationCount(count);
    }
    /**
     * Credits an incoming message to the community titled by data's value. It bumps the option
     * whose name matches extra, or adds one whose day map holds 1 under today's key. The list is
     * saved and the target's member total is pushed to the callback whether or not anything was
     * counted.
     */
    public void onMessageReceived(MenuNode data, boolean getCounts, boolean isSaved) {
        try {
            String communityTitle = data.getValue();
            String extra = data.getLabel();
            String subtitle = data.getType();
            // extra starts as data's label and subtitle as data's type; for non-"Conversation"
            // types the type picks which field names the option.
            if (!data.getType().contentEquals("Conversation")) {
                switch (data.getType()) {
                    case "Group":
                        if (data.getExtra() != null) {
                            extra = data.getExtra();
                        }
                        break;
                    case "Personal":
                        if (data.getLabel() != null) {
                            extra = data.getLabel();
                        }
                        break;
                    // "Everyone" messages always go under the fixed name "Everyone".
                    case "Everyone":
                        if (data.getType() != null) {
                            extra = "Everyone";
                        }
                        break;
                    default:
                        break;
                }
            }
            if (getCommunities() != null && communityTitle != null) {
                boolean found = false;
                for (int j = 0; j < getCommunities().size(); j++) {
                    if (getCommunities().get(j).getTitle().contentEquals(communityTitle)) {
                        boolean isPeople = getCommunities().get(j).getExtra().contentEquals("people");
                        // Only items whose extra is "people" are credited directly; any other
                        // match credits index 0, the "none" entry at the head of the list.
                        int index = isPeople ? j : 0;
                        boolean selected = getSelectedCommunity().getTitle().contentEquals(getCommunities().get(index).getTitle());
                        // An unset filter, "none" or empty, matches every type.
                        boolean selectedType = callback.getSelectedType().contentEquals("none") || callback.getSelectedType().contentEquals("");
                        // Counting is skipped only for a live message to the selected community
                        // when getCounts is false and the filter matches. Example: isSaved false,
                        // selected true, getCounts false and filter "" give addToCount false; the
                        // same message with isSaved true is counted.
                        boolean addToCount = !(!isSaved && selected && !getCounts && (selectedType || callback.getSelectedType().contentEquals(extra)));
                        ArrayList<CommunityCount> options = getCommunities().get(index).getOptions();
                        if (options == null) {
                            options = new ArrayList<>();
                        }
                        if (addToCount) {
                            for (int i = 0; i < options.size(); i++) {
                                if (extra.contentEquals(options.get(i).getName())) {
                                    // Incrementing count leaves memberCounts alone;
                                    // saveCommunities below stamps the new total under today's
                                    // key.
                                    options.get(i).setCount(options.get(i).getCount() + 1);
                                    found = true;
                                    break;
                                }
                            }
                            if (!found) {
                                HashMap<Integer, Integer> map = new HashMap<>();
                                map.put(Integer.parseInt(FileUtil.todayKey()), 1);
                                options.add(new CommunityCount(extra, subtitle, 1, map));
                            }
                        }
                        getCommunities().get(index).setOptions(options);
                        // Saves the whole list on every matched message, even when nothing was
                        // counted.
                        saveCommunities(getCommunities());
                        callback.updateCommunityCount(getCommunities().get(index).getTitle(), countMembers(getCommunities().get(index)));
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public synchronized void onCommunitiesReceived(String json) {
        try {
            // Cleared before parsing, so a null or malformed response leaves only the "none" item.
            // refreshList fires only after json parses.
            communities.clear();
            DialogueItem none = buildCommunity(null,true);
            boolean selected = addOrMerge(none, true, false, null, null); // Insert at top
            if (json != null) {
                JSONObject response = new JSONObject(json);
                String communitiesStatus = response.optString("status");
                // optString returns "" for a missing key, so an absent status counts as failure
                // and missing fields fall to the defaults below.
                if (communitiesStatus.contentEquals("1")) {
                    JSONArray list = response.optJSONArray("list");
                    if (list != null) {
                        for (int i = 0; i < list.length(); i++) {
                            JSONObject contact = list.optJSONObject(i);
                            if (contact != null) {
                                String title = contact.optString("id");
                                String name = contact.optString("name");
                                String about = contact.optString("description");
                                String subtitle = contact.optString("categoryname");
                                String category = contact.optString("category");
                                String code = contact.optString("members");
                                String hint = contact.optString("membertype");
                                String note = contact.optString("messagesettings");
                                String audio = contact.optString("listsettings");
                                String photo = contact.optString("logo");
                                String type = contact.optString("type");
                                String created = contact.optString("created");
                                if (subtitle.length() <= 0) {
                                    subtitle = "Unnamed";
                                }
                                if (category.length() <= 0) {
                                    category = "none";
                                }

                                if (hint.length() <= 0) {
                                    hint = "none";
                                }
                                if (photo.length() <= 0) {
                                    photo = "none.png";
                                }
                                if (type.length() <= 0) {
                                    // This default ends up in extra, which onMessageReceived
                                    // checks to credit the item itself rather than index 0.
                                    type = "people";
                                }
                                DialogueItem channel = createCommunity(title, name, about, subtitle, category, code, hint, note, audio, photo, type, created, null);
                                selected = addOrMerge(channel, false, selected, null, null); // Append
                            }
                        }
                    }
                }
                callback.refreshList(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public synchronized void onSyncResult(int tag, String result, boolean refresh, File communityFile, File communityFileDir, File invitationFile, File invitationFileDir, String today) {
        try {
            if (result != null) {
                JSONObject response = new JSONObject(result);
                String status = response.optString("status");
                if (status.contentEquals("1")) {
                    JSONArray list = response.optJSONArray("list");
                    if (list != null) {
                        // Snapshot taken before the clear so the old items' options can still be
                        // matched after the list is emptied.
                        ArrayList<DialogueItem> previous = new ArrayList<>(communities);
                        communities.clear(); // Start fresh
                        DialogueItem none = buildCommunity(null,true);
                        boolean selected = addOrMerge(none, true, false, previous, today); // Insert at top
                        for (int i = 0; i < list.length(); i++) {
                            JSONObject contact = list.optJSONObject(i);
                            if (contact != null) {
                                String title = contact.optString("id");
                                String name = contact.optString("name");
                                String about = contact.optString("description");
                                String subtitle = contact.optString("categoryname");
                                String category = contact.optString("category");
                                String code = contact.optString("members");
                                String hint = contact.optString("membertype");
                                String note = contact.optString("messagesettings");
                                String audio = contact.optString("listsettings");
                                String photo = contact.optString("logo");
                                String type = contact.optString("type");
                                String created = contact.optString("created");
                                DialogueItem channel = createCommunity(title, name, about, subtitle, category, code, hint, note, audio, photo, type, created, null);
                                selected = addOrMerge(channel, false, selected, previous, today); // Append
                            }
                        }
                        callback.refreshList(refresh);
                    }
                    // Runs even when "list" is missing, so with status "1" the invitation count
                    // and a save of the unchanged list still happen.
                    JSONArray invites = response.optJSONArray("invitations");
                    setInvitationCount(invites != null ? invites.length() : 0);
                    saveCommunitiesInBackground(communityFile, communityFileDir);
                    saveInvitationsInBackground(invitationFile, invitationFileDir);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            callback.setLoading(false);
        }
    }
    /**
     * Inserts with no title check; ArrayList throws IndexOutOfBoundsException for an index outside
     * 0..size.
     */
    public void insertCommunity(int index,DialogueItem community) {
        communities.add(index, community);
    }
    /**
     * Appends the community unless an item with its title exists. An empty list is first seeded
     * with a "none" item so index 0 keeps that role. Nothing is sorted here.
     */
    public void addCommunityIfMissing(DialogueItem community) {
        try {
            boolean missing = true;
            if (communities.size() > 0) {
                for (int j = 0; j < communities.size(); j++) {
                    if (community.getTitle().contentEquals(communities.get(j).getTitle())) {
                        missing = false;
                    }
                }
                if (!missing) {
                    return;
                }
                communities.add(community);
            }
            else {
                DialogueItem none = buildCommunity(null,true);
                communities.add(0, none);
                communities.add(community);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public DialogueItem buildCommunityFromInfo(MenuNode data) {
        return buildCommunity(data, false);
    }
    /**
     * Makes either the "none" placeholder (title "none", subtitle "All", empty extra) or an item
     * from data's value and text with extra "people". Every other field is empty and options are
     * null. data is read only when isNone is false.
     */
    public DialogueItem buildCommunity(MenuNode data, boolean isNone) {
        DialogueItem channel = new DialogueItem();
        try {
            channel.setTitle(isNone ? "none" : data.getValue());
            channel.setSubtitle(isNone ? "All" : data.getText());
            channel.setText("");
            channel.setImageUrl("All");
            channel.setLabel("");
            channel.setCode("");
            channel.setHint("");
            channel.setAudioUrl("");
            channel.setVideoUrl("");
            channel.setNextId("");
            channel.setNote("");
            channel.setExtra(isNone ? "" : "people");
            channel.setOptions(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return channel;
    }
    /**
     * Hands this manager to a new TaskLauncher on each call, along with both target files; tag,
     * refresh and today pass through unchanged.
     */
    public void startCommunitySync(int tag, boolean refresh, File communityFile, File communityFileDir, File invitationFile, File invitationFileDir, String category, String today) {
        new TaskLauncher(this).executeCommunities(tag, refresh, communityFile, communityFileDir, invitationFile, invitationFileDir, category, today);
    }
    public void startCommunityFetch(String action, String category) {
        new TaskLauncher(this).executeArchive(action, category);
    }
    /**
     * Sorts, then re-points the selection to the first item whose title matches, checking index 0
     * before the rest. refreshList always fires, and when nothing matched the callback is shown
     * the item at index 0. An empty list throws at get(0), and the exception is caught before any
     * refresh.
     */
    public void selectDefaultCommunity() {
        try {
            sortCommunities();
            DialogueItem none = communities.get(0);
            boolean selected = false;
            if (getSelectedCommunity().getTitle().contentEquals(none.getTitle())) {
                setSelectedCommunity(none);
                selected = true;
            }
            if (!selected) {
                for (int i = 1; i < communities.size(); i++) {
                    if (!selected && getSelectedCommunity().getTitle().contentEquals(communities.get(i).getTitle())) {
                        setSelectedCommunity(communities.get(i));
                        selected = true;
                    }
                }
            }
            callback.refreshList(false);
            if (!selected) {
                callback.showCommunity(none);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void setSelectedCommunity(DialogueItem community) {
        this.selectedCommunity = community;
    }
    public void clearCommunities() {
        if (communities != null) {
            communities.clear();
        }
    }
    /**
     * Linear title search; a null title or an empty list gives false.
     */
    public boolean hasCommunity(String title) {
        try {
            if (title != null) {
                if (getCommunities() != null && getCommunities().size() > 0) {
                    for (int i = 0; i < getCommunities().size(); i++) {
                        if (title.contentEquals(getCommunities().get(i).getTitle())) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    /**
     * Removes the first item with this title after notifySelectedChanged may report it. The
     * refresh and save run even when no item matched.
     */
    public void removeCommunity(String title) {
        if (title != null) {
            try {
                for (int i = 0; i < getCommunities().size(); i++) {
                    if (title.contentEquals(getCommunities().get(i).getTitle())) {
                        notifySelectedChanged(getCommunities().get(i));
                        getCommunities().remove(i);
                        break;
                    }
                }
                callback.refreshList(false);
                saveCommunities(getCommunities());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Returns the live list, not a copy; addNewCommunity and removeCommunity change it through
     * this getter.
     */
    public ArrayList<DialogueItem> getCommunities() {
        return communities;
    }
    /**
     * Sums counts across one item's options; null options give 0.
     */
    public int countMembers(DialogueItem community) {
        int total = 0;
        ArrayList<CommunityCount> list = community.getOptions();
        if (list != null) {
            for (CommunityCount option : community.getOptions()) {
                total += option.getCount();
            }
        }
        return total;
    }
    public int getInvitationCount() {
        return invitationCount;
    }
    public DialogueItem getSelectedCommunity() {
        return selectedCommunity;
    }
    /**
     * Appends a new item, re-sorts so "none" stays first, refreshes, and saves only when save is
     * true.
     */
    public void addNewCommunity(String title, String subtitle, String text, String imageUrl, String nextId, String code, String hint, String audioUrl, String videoUrl, String note, String extra, String label, ArrayList<CommunityCount> communityOptions, boolean save) {
        try {
            DialogueItem newItem = createCommunity(title, subtitle, text, imageUrl, nextId, code, hint, audioUrl, videoUrl, note, extra, label, communityOptions);
            getCommunities().add(newItem);
            sortCommunities();
            callback.refreshList(false);
            if (save) {
                saveCommunities(getCommunities());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * With refresh false it goes straight to syncFiles. With refresh true it first replays the
     * cached list and invitation count through applyCommunities, reading the first file in each
     * directory. That also writes the list into today's file. A further sync follows only when the
     * cached file is not named for today. Read failures, an empty directory or a null list fall
     * back to syncFiles.
     */
    public void loadCommunities(int tag, boolean refresh, String category) {
        try {
            String todayKey = FileUtil.todayKey();
            if (FileUtil.isExistingDirectory(storagePath)) {
                String filePath = FileUtil.getOrCreateSubdirPath(storagePath, communitiesFolder);
                String fileDirPath = FileUtil.getOrCreateSubdirPath(storagePath, "Invitations");
                File file = new File(filePath);
                File fileDir = new File(fileDirPath);
                if (!refresh) {
                    syncFiles(tag, refresh, file, fileDir, todayKey, category);
                } else {
                    File[] files = file.listFiles();
                    if (files != null && files.length > 0) {
                        File existingFile = files[0];
                        if (existingFile != null && existingFile.exists()) {
                            String fileName = existingFile.getName();
                            ArrayList<DialogueItem> storedItems;
                            try {
                                // The file is assumed to hold the list type that writeCommunities
                                // and saveCommunities write.
                                storedItems = (ArrayList<DialogueItem>) FileUtil.readObjectFile(existingFile);
                            } catch (Exception e) {
                                e.printStackTrace();
                                syncFiles(tag, refresh, file, fileDir, todayKey, category);
                                return;
                            }
                            if (storedItems != null) {
                                // Until the invitations file is written (in the background, beside
                                // the communities file) the count held stays.
                                int storedInvitationCount = getInvitationCount();
                                File[] invitationFiles = fileDir.listFiles();
                                if (invitationFiles != null && invitationFiles.length > 0) {
                                    File invitationFile = invitationFiles[0];
                                    if (invitationFile != null && invitationFile.exists()) {
                                        Object invObj = FileUtil.readObjectFile(invitationFile);
                                        if (invObj != null) {
                                            storedInvitationCount = (Integer) invObj;
                                        }
                                    }
                                }
                                int dotIndex = fileName.lastIndexOf(".");
                                // The name without its last extension, so "K.bin" gives "K". A
                                // name with no dot, or only a leading dot, is used whole. The
                                // result is compared with todayKey below.
                                String fileId = dotIndex > 0 ? fileName.substring(0, dotIndex) : fileName;
                                File currentFile = FileUtil.createFileIfMissing(file.getAbsolutePath() + "/" + todayKey);
                                // currentFile is today's file, so applyCommunities' background
                                // save writes the cached list under today's name.
                                applyCommunities(tag, storedItems, refresh, storedInvitationCount, currentFile, file, todayKey);
                                // A cached file already named for today skips the extra sync; an
                                // older one triggers it after the cached list has been applied.
                                if (!todayKey.contentEquals(fileId)) {
                                    syncFiles(tag, refresh, file, fileDir, todayKey, category);
                                }
                            } else {
                                syncFiles(tag, refresh, file, fileDir, todayKey, category);
                            }
                        } else {
                            syncFiles(tag, refresh, file, fileDir, todayKey, category);
                        }
                    } else {
                        syncFiles(tag, refresh, file, fileDir, todayKey, category);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Adds the community described by details only when userId equals ownerId and no item has id
     * as its title. Fields go in by position like the sync paths: categoryname into imageUrl,
     * category into nextId, messagesettings into audioUrl, listsettings into videoUrl and type
     * into extra. refresh doubles as addNewCommunity's save flag.
     */
    public void handleCommunityJson(String id, String userId, String ownerId, String ownerType, JSONObject details, boolean refresh) {
        if (details != null) {
            try {
                String name = details.optString("communityname");
                String visibility = details.optString("type");
                String category = details.optString("category");
                String categoryName = details.optString("categoryname");
                String conversation = details.optString("listsettings");
                String members = details.optString("messagesettings");
                if (userId != null && ownerId != null && userId.contentEquals(ownerId)) {
                    if (!hasCommunity(id)) {
                        addNewCommunity(id, name, "", categoryName, category, "", "", members, conversation, "", visibility, "", null, refresh);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
