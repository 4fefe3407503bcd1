/*
 * Keeps a community's contacts as two in-memory lists, personal and group, backed by a serialized
 * cache file under rootPath/Contacts/<community title>. fetchData and fetchCommunityFiles first
 * show any cached list through a SyncTask. When there is no cache, or its name is not today's key,
 * they ask GroupFetcher for a server response, which comes back through fetchFromServer to a
 * second SyncTask that parses it, fills the lists and saves a new cache on a separate thread. Each
 * SyncTask empties both lists before it runs and reports to ContactStoreListener afterwards.
 * Single adds and removals change the lists only for the current community, but always update that
 * community's cache file when one exists.
 */
package app.contacts.store;

import android.os.AsyncTask;

import app.community.sync.CommunityCount;

import com.quaravel.dialoguelogiclib.lib.DialogueItem;
import com.quaravel.dialoguelogiclib.lib.FileEntry;
import com.quaravel.dialoguelogiclib.lib.FileUtil;
import com.quaravel.dialoguelogiclib.lib.ListItem;
import com.quaravel.dialoguelogiclib.lib.ListItemComparator;
import com.quaravel.dialoguelogiclib.lib.MenuNode;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactStore implements FetchCallback{

    /**
     * Rows of kind "Personal". SyncTask empties this list on the UI thread and fills it on its
     * worker thread. The same object is returned by getPersonalMembers and passed to
     * listener.setPersonalMembers, so callers share it.
     */
    private ArrayList<ListItem> personalMembers;
    /**
     * Rows of kind "Group". This list follows the same cycle as personalMembers and is also grown
     * by addGroupMember when the change targets the current community.
     */
    private ArrayList<ListItem> groupMembers;
    private String typeFilter = "All";
    private String sortOrder = "All";
    private String selectedGroup = "none";
    private ContactStoreListener listener;
    /**
     * Base directory for cache files. fetchCommunityFiles and updateContactFile do nothing unless
     * it already exists as a directory.
     */
    private String rootPath;
    /**
     * Base directory for the per-member photo folders that attachPhoto manages.
     */
    private String photoRoot;

    public ContactStore(String rootPath, String photoRoot, ContactStoreListener listener) {

        personalMembers = new ArrayList<ListItem>();
        groupMembers = new ArrayList<ListItem>();
        this.listener = listener;
        this.rootPath = rootPath;
        this.photoRoot = photoRoot;
    }

    /**
     * One load pass on the thread pool. It either copies a cached list into the two member lists
     * or parses a server response and persists the result. Most constructor values are only
     * carried through to the listener in onPostExecute.
     */
    private class SyncTask extends AsyncTask<String, Void, Void> {

        final boolean notifyUser;
        final ArrayList<FileEntry> members;
        final boolean keepLocal;
        /**
         * When true, neither branch touches the lists. The raw data goes to the listener instead,
         * but only if notifyUser is also true.
         */
        final boolean skipLoad;
        final MenuNode callback;
        final DialogueItem community;
        private ArrayList<ListItem> cachedList;
        private String userPath;
        private String communityId;
        private File cacheFile;
        private File outputFile;
        /**
         * Selects the branch in both doInBackground and onPostExecute. It is true from
         * syncFromCache, where both files are null, and false from fetchFromServer, where
         * cachedList is null.
         */
        private boolean fromCache;

        public SyncTask(boolean notifyUser, ArrayList<FileEntry> rootMembers, boolean keepLocalText, boolean skipLoadText, MenuNode callNode, DialogueItem currentCommunity, File inputFile, File outFile, ArrayList<ListItem> resultList, boolean loadFromCache) {

            this.notifyUser = notifyUser;
            keepLocal = keepLocalText;
            members = rootMembers;
            skipLoad = skipLoadText;
            callback = callNode;
            community = currentCommunity;
            cacheFile = inputFile;
            outputFile = outFile;
            cachedList = resultList;
            fromCache = loadFromCache;
        }

        @Override
        protected Void doInBackground(String... inputs) {

            try {
                if (fromCache) {
                    if (!skipLoad) {
                        loadMembers(cachedList);
                    }
                } else {
                    // Only fetchFromServer supplies inputs, two of them. Any other shape leaves
                    // userPath and communityId null.
                    if (inputs != null && inputs.length == 2) {

                        // inputs[0] holds the response body GroupFetcher received, and
                        // parseResponse reads it as JSON text. inputs[1] is the community title.
                        userPath = inputs[0];
                        communityId = inputs[1];

                        if (!skipLoad) {
                            parseResponse(userPath, communityId, cacheFile, outputFile);
                        }
                    }
                }
            } catch (Exception ex) {
                // A failure is only printed. onPostExecute still runs and reports with whatever
                // the lists hold.
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            listener.setLoading(false);
            // With notifyUser and skipLoad both true, the unprocessed data (the cached list, or
            // the response text plus both files) goes to the listener. With notifyUser alone, the
            // listener gets only onLocalLoaded. With notifyUser false, only the loading flag and
            // the refresh below reach it.
            if (notifyUser && skipLoad) {
                if (fromCache) {
                    listener.onLocalUpdated(cachedList, members, keepLocal, callback, community, notifyUser);
                } else {
                    listener.onRemoteSynced(userPath, communityId, members, keepLocal, callback, community, cacheFile, outputFile, notifyUser);
                }
            } else if (notifyUser) {
                listener.onLocalLoaded(members, keepLocal, notifyUser);
            }
            // The view is refreshed after every pass, whichever branch ran.
            listener.refreshView();
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            // Clearing here, before doInBackground, makes each pass replace the lists rather than
            // append to them. It happens even when skipLoad leaves the lists empty afterwards.
            personalMembers.clear();
            groupMembers.clear();
        }

    }

    /**
     * The lists are copied at the start, personal rows first, so rows added after that are not
     * written. The combined list is what fetchCommunityFiles later reads back and loadMembers
     * splits by kind. On the server path, inputFile is the file named by today's key and outFile
     * is its community directory, whose other contents deleteFilesExcept clears.
     */
    private void persistMembers(File inputFile, File outFile) {

        ArrayList<ListItem> members = new ArrayList<ListItem>();
        members.addAll(personalMembers);
        members.addAll(groupMembers);
        FileUtil.writeObjectFile(members, inputFile.getAbsolutePath());
        FileUtil.deleteFilesExcept(outFile, inputFile);
    }

    /** A community whose settings name people or groups loads them when picked; "All" names neither. */
    public static boolean loadsPeople(DialogueItem community) {
        return community.getAudioUrl() != null && (community.getAudioUrl().contains("person") || community.getAudioUrl().contains("group"));
    }

    /**
     * Makes sure the dated file inputDir/date exists, then picks one outcome. If notifyUser,
     * keepLocal or members is set, it starts a server fetch. Otherwise it clears the lists and
     * passes both paths to listener.openCommunity. Example: notifyUser=false, keepLocal=false and
     * members=null on a "person" community opens it with no request. Communities that loadsPeople
     * rejects just get their lists cleared.
     */
    private void fetchCommunity(DialogueItem community, boolean notifyUser, ArrayList<FileEntry> members, boolean keepLocal, boolean skipLoad, MenuNode callback, File inputDir, String date, String groupId) {

        File file = FileUtil.createFileIfMissing(inputDir + "/" + date);
        if (loadsPeople(community)) {
            if (notifyUser || keepLocal || members != null) {
                GroupFetcher groupFetcher = new GroupFetcher(this);
                // The directory goes in the cacheFile slot and the dated file in the outFile slot.
                // GroupFetcher hands them back in swapped order, so SyncTask gets the dated file
                // as its cache file and the directory as its output.
                groupFetcher.fetchMessages(community, notifyUser, members, keepLocal, skipLoad, callback, inputDir, file, groupId);
            } else {
                clearLists();
                HashMap<String, String> currentData = new HashMap<String, String>();
                currentData.put("CurrentDateFilePath", file.getAbsolutePath());
                currentData.put("CommunityDirPath", inputDir.getAbsolutePath());
                listener.openCommunity(community.getTitle(), currentData);
            }
        } else {
            clearLists();
        }
    }

    /**
     * Saves on a new thread so the calling SyncTask worker does not wait for the write. A null
     * inputFile skips the save.
     */
    private void saveInBackground(final File inputFile, final File outFile) {

        try {
            if (inputFile != null) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        persistMembers(inputFile, outFile);
                    }
                }).start();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sorts in place with ListItemComparator. Null or empty lists are left alone, and comparator
     * failures are only printed.
     */
    private void sortMembers(ArrayList<ListItem> list) {

        try {
            if (list != null && list.size() > 0) {
                Collections.sort(list, new ListItemComparator());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Applies one add or remove to the cache file of Contacts/<groupId> without touching the
     * in-memory lists. The read-modify-write runs on a new thread. Nothing is written when that
     * folder holds no file yet.
     */
    private void updateContactFile(final boolean add, final String groupId, final ListItem member) {

        try {
            if (member != null) {
                if (FileUtil.isExistingDirectory(rootPath)) {
                    final String contactsPath = FileUtil.getOrCreateSubdirPath(rootPath, "Contacts");
                    String communityDir = FileUtil.getOrCreateSubdirPath(contactsPath, groupId);
                    File group = new File(communityDir);
                    File[] files = group.listFiles();
                    if (files != null && files.length > 0) {
                        final File currentFile = files[0];
                        if (currentFile != null && currentFile.exists()) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {

                                    ArrayList<ListItem> members = (ArrayList<ListItem>) FileUtil.readObjectFile(currentFile);
                                    // Adding appends without a duplicate check. A null read result
                                    // starts a new list.
                                    if (add) {
                                        if (members == null) {
                                            members = new ArrayList<ListItem>();
                                        }
                                        members.add(member);
                                    } else {
                                        if (members != null) {
                                            // Removal matches on getName, which createMember fills
                                            // with the id, and drops only the first match.
                                            for (int i = 0; i < members.size(); i++) {
                                                ListItem current = members.get(i);
                                                if (current.getName().contentEquals(member.getName())) {
                                                    members.remove(i);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    FileUtil.writeObjectFile(members, currentFile.getAbsolutePath());
                                }
                            }).start();
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Maps arguments onto ListItem setters with a shift: id goes to name, name to key, url to
     * author, and image to url. Other code relies on this layout: removals match on getName, and
     * attachPhoto uses getName as the folder name and getAuthor as the photo label.
     */
    private ListItem createMember(String id, String name, String kind, String url, String description, String image) {

        ListItem member = new ListItem();
        member.setName(id);
        member.setKey(name);
        member.setKind(kind);
        member.setAuthor(url);
        member.setDescription(description);
        member.setUrl(image);
        return member;
    }

    private void clearLists() {

        personalMembers.clear();
        groupMembers.clear();
    }

    /**
     * Expects a JSON object whose "status" is the string "1". A missing or different status, or a
     * null response, clears both lists. Each object in "members" becomes a Personal row and each
     * in "groups" a Group row; entries that are not objects are skipped. Unlike loadMembers, the
     * rows keep server order. The save starts only after both lists are filled.
     */
    private void parseResponse(String serverResponse, String groupId, File inputFile, File outFile) {

        try {
            if (serverResponse != null) {
                JSONObject jObj = new JSONObject(serverResponse);
                if (jObj.optString("status").contentEquals("1")) {
                    JSONArray persons = jObj.optJSONArray("members");
                    if (persons != null) {
                        for (int i = 0; i < persons.length(); i++) {
                            JSONObject item = persons.optJSONObject(i);
                            if (item != null) {
                                String memberId = item.optString("id");
                                String memberName = item.optString("name");
                                // The member's "image" value lands in author, which attachPhoto
                                // compares with photo file names. "thumbnail" goes to description
                                // and "imagedatetime" to url.
                                String personalId = item.optString("image");
                                String personalName = item.optString("thumbnail");
                                String personallLabel = item.optString("imagedatetime");
                                ListItem row = createMember(memberId, memberName, "Personal", personalId, personalName, personallLabel);
                                personalMembers.add(row);
                                attachPhoto(row, photoRoot);
                            }
                        }
                    }
                    // This fires even when "members" is missing, passing the empty list.
                    listener.setPersonalMembers(personalMembers);
                    JSONArray groups = jObj.optJSONArray("groups");
                    if (groups != null) {
                        for (int i = 0; i < groups.length(); i++) {
                            JSONObject item = groups.optJSONObject(i);
                            if (item != null) {
                                String id = item.optString("id");
                                String groupName = item.optString("name");
                                ListItem row = createMember(id, groupName, "Group", "", "", "");
                                groupMembers.add(row);
                            }
                        }
                    }
                    listener.setGroupMembers(groupMembers);
                    saveInBackground(inputFile, outFile);
                } else {
                    clearLists();
                }
            } else {
                clearLists();
            }
        } catch (Exception ex) {
            // Malformed JSON is only printed. Rows added before the failure stay in the lists, and
            // no save happens.
            ex.printStackTrace();
        }
    }

    /**
     * Splits a cached list by kind. "Personal" rows also go through attachPhoto, "Group" rows are
     * added as they are, and null rows or other kinds are dropped. Both lists are sorted before
     * the listener gets them. A null list clears both instead and notifies no one.
     */
    private void loadMembers(ArrayList<ListItem> list) {

        try {
            if (list != null) {
                for (ListItem itm : list) {
                    if (itm != null && itm.getKind() != null) {
                        if (itm.getKind().contentEquals("Personal")) {
                            personalMembers.add(itm);
                            attachPhoto(itm, photoRoot);
                        } else if (itm.getKind().contentEquals("Group")) {
                            groupMembers.add(itm);
                        }
                    }
                }
                sortMembers(personalMembers);
                sortMembers(groupMembers);
                listener.setPersonalMembers(personalMembers);
                listener.setGroupMembers(groupMembers);
            } else {
                clearLists();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Loads the given cached members in the background.
     */
    public void syncFromCache(final ArrayList<ListItem> file, boolean notifyUser, final ArrayList<FileEntry> rootMembers, boolean keepLocalText, boolean skipLoadText, final MenuNode callNode, final DialogueItem currentCommunity) {

        // Both files are null because this path saves nothing. fromCache=true makes doInBackground
        // read the given list instead of inputs.
        SyncTask syncTask = new SyncTask(notifyUser, rootMembers, keepLocalText, skipLoadText, callNode, currentCommunity, null, null, file, true);
        // THREAD_POOL_EXECUTOR lets this pass run alongside others instead of queuing behind them
        // on AsyncTask's default serial executor.
        syncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Removes the first row named name from contacts only when groupId is the current community's
     * title. It then removes the member from that group's cache file and calls onMemberRemoved in
     * every case. If no in-memory row matched, a placeholder holding just the name is used, which
     * is enough because updateContactFile matches on getName alone.
     */
    public void removeMember(ArrayList<ListItem> contacts, String groupId, String name) {

        try {
            ListItem selected = null;
            // A null current community throws here. The catch prints it and skips both the file
            // update and the callback.
            if (listener.getCurrentCommunity().getTitle().contentEquals(groupId)) {
                for (int i = 0; i < contacts.size(); i++) {
                    ListItem member = contacts.get(i);
                    if (member.getName().contentEquals(name)) {
                        selected = member;
                        contacts.remove(i);
                        break;
                    }
                }
                listener.refreshView();
            }
            if (selected == null) {
                selected = new ListItem();
                selected.setName(name);
            }
            updateContactFile(false, groupId, selected);
            listener.onMemberRemoved(groupId, name);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void fetchData(final DialogueItem item, boolean notifyUser, ArrayList<FileEntry> rootMembers, boolean keepLocalText, boolean skipLoadText, final MenuNode callNode, String currentGroupId) {

        // Communities that loadsPeople rejects get an error message and no request. Others go on
        // with conserve=false, so an existing cache is shown first.
        if (loadsPeople(item)) {
            fetchCommunityFiles(item, notifyUser, rootMembers, keepLocalText, skipLoadText, callNode, false, currentGroupId);
        } else {
            listener.showError("Unable to fetch data, try again!");
        }
    }

    public void setFilters(String currentTypeText, String currentGroupText, String currentAscText) {

        typeFilter = currentTypeText;
        selectedGroup = currentGroupText;
        sortOrder = currentAscText;
    }

    public void setSelectedGroup(String currentGroupText) {

        selectedGroup = currentGroupText;
    }

    public void setTypeFilter(String currentTypeText) {

        typeFilter = currentTypeText;
    }

    @Override
    public void setLoading(boolean show) {

        // GroupFetcher turns the indicator on through this method; SyncTask turns it off directly
        // on the listener.
        listener.setLoading(show);
    }

    @Override
    public void fetchFromServer(String serverUrl, boolean notifyUser, ArrayList<FileEntry> rootMembers, boolean keepLocalText, boolean skipLoadText, final MenuNode callNode, DialogueItem item, File cacheFile, File outFile) {

        // This runs from GroupFetcher's onPostExecute. serverUrl carries the response text, and
        // the community title rides along as the second input so onRemoteSynced can report it.
        SyncTask syncTask = new SyncTask(notifyUser, rootMembers, keepLocalText, skipLoadText, callNode, item, cacheFile, outFile, null, false);
        syncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{serverUrl, item.getTitle()}
        );
    }

    /**
     * Keeps one folder per personal member under the rootPath parameter, which hides the field;
     * callers here pass photoRoot. The folder is named by getName and holds at most the file
     * getAuthor plus ".png". Because the method is synchronized, calls from SyncTask workers and
     * elsewhere run one at a time. A name that resolves outside the base, or an existing plain
     * file at that path, is ignored.
     */
    public synchronized void attachPhoto(ListItem row, String rootPath) {
        try {
            String title = row.getName();
            if (rootPath != null && rootPath.length() > 0 && title != null && title.length() > 0) {
                File path = new File(rootPath, title);
                if (!isInsideBase(new File(rootPath), path)) {
                    return;
                }
                boolean proceed = false;
                if (!path.exists()) {
                    // A freshly created folder is empty, so it goes straight to storeMember
                    // without a scan.
                    boolean created = path.mkdirs();
                    if (created) {
                        listener.storeMember(path, row);
                    }
                } else if (path.isDirectory()) {
                    proceed = true;
                }
                if (proceed) {
                    boolean found = false;
                    String label = row.getAuthor();
                    if (label != null && label.length() > 0) {
                        File[] items = path.listFiles();
                        if (items != null) {
                            // Every file except the match is deleted, so old photos disappear once
                            // the author value changes. Example: with name "42" and author "a1",
                            // 42/a1.png is kept and set as the label, while 42/old.png is deleted.
                            // If no match exists, storeMember is called.
                            for (int i = items.length - 1; i >= 0; i--) {
                                File item = items[i];
                                if (item.getName().contentEquals(label + ".png")) {
                                    found = true;
                                    row.setLabel(item.getAbsolutePath());
                                } else {
                                    items[i].delete();
                                }
                            }
                        }
                        if (!found) {
                            listener.storeMember(path, row);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Compares canonical paths, which resolves ".." and links. The trailing separator stops a
     * sibling such as /x/photos2 from counting as inside /x/photos. The base itself also fails,
     * because "/x/photos" lacks that separator. Canonicalising can throw IOException, which the
     * callers catch.
     */
    private static boolean isInsideBase(File base, File target) throws IOException {
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return targetPath.startsWith(prefix);
    }

    public ArrayList<ListItem> getGroupMembers() {
        return groupMembers;
    }

    /**
     * Returns the last entry in the array listFiles gives for photoPath/root. It returns null when
     * either argument is empty, or when the folder is missing, lies outside photoPath, or is
     * empty. Since listFiles promises no order, "last" means last in that array.
     */
    public String findLatestFile(String root, String photoPath) {
        try {
            if (photoPath != null && photoPath.length() > 0 && root != null && root.length() > 0) {
                File base = new File(photoPath, root);
                if (base.exists() && base.isDirectory() && isInsideBase(new File(photoPath), base)) {
                    File[] files = base.listFiles();
                    if (files != null && files.length > 0) {
                        return files[files.length - 1].getAbsolutePath();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public ArrayList<ListItem> getPersonalMembers() {
        return personalMembers;
    }

    /**
     * Returns 0 when the options are null, nothing matches, or a lookup throws (printed).
     */
    public int countFor(DialogueItem memberId, String item_name) {
        int total = 0;
        try {
            if (memberId.getOptions() != null) {
                for (CommunityCount option : memberId.getOptions()) {
                    if (option.getName().contentEquals(item_name)) {
                        // only the first matching option is counted
                        total = total + option.getCount();
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return total;
    }

    /**
     * Sums every option's count; for example, 3, 0 and 5 give 8. There is no catch, so a null
     * group or option throws to the caller.
     */
    public int totalCount(DialogueItem currentGroup) {
        int total = 0;
        if(currentGroup.getOptions() != null) {
            for (CommunityCount count : currentGroup.getOptions()) {
                total = total + count.getCount();
            }
        }
        return total;
    }

    public String getSelectedGroup() {
        return selectedGroup;
    }

    public String getSortOrder() {
        return sortOrder;
    }

    public String getTypeFilter() {
        return typeFilter;
    }

    /**
     * The in-memory list and the view change only when groupId is the current community's title.
     * The cache file for groupId is updated either way, even when the current community is null.
     */
    public void addGroupMember(String groupId, ListItem member) {

        try {
            DialogueItem current = listener.getCurrentCommunity();
            if (current != null && current.getTitle() != null) {
                if (current.getTitle().contentEquals(groupId)) {
                    groupMembers.add(member);
                    sortMembers(getGroupMembers());
                    listener.refreshView();
                }
            }
            updateContactFile(true, groupId, member);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Unlike addGroupMember, this skips the current-community check and always adds to
     * personalMembers. The arguments after groupId map in order onto createMember, so personalId
     * becomes the row's kind and personalName its author, the value attachPhoto matches.
     */
    public void addPersonalMember(String groupId, String memberId, String memberName, String personalId, String personalName, String label, String id, String description) {

        try {
            ListItem row = createMember(memberId, memberName, personalId, personalName, label, id);
            personalMembers.add(row);
            sortMembers(getPersonalMembers());
            attachPhoto(row, photoRoot);
            listener.refreshView();
            updateContactFile(true, groupId, row);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void addGroupFromJson(String groupId, String currentGroupId, JSONObject obj) {

        // Builds a Group row from the object's "groupname", using groupId as its id, and files it
        // under currentGroupId. A null object does nothing.
        if (obj != null) {
            try {
                String groupName = obj.optString("groupname");
                addGroupMember(currentGroupId, createMember(groupId, groupName, "Group", "", "", ""));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * With conserve set, this goes straight to fetchCommunity. Otherwise it reads the first file
     * in the community folder: a list read from it is shown through syncFromCache, and a fetch
     * follows when the file is not today's. An unreadable file, a null read or an empty folder
     * leads to fetchCommunity alone. Nothing happens when rootPath is not an existing directory.
     */
    public void fetchCommunityFiles(final DialogueItem community, final boolean notifyUser, final ArrayList<FileEntry> rootMembers, final boolean keepLocalText, final boolean skipLoadText, final MenuNode callNode, final boolean conserve, final String groupId) {

        try {
            // todayKey also names the file fetchCommunity creates, which the name comparison below
            // relies on.
            final String idx = FileUtil.todayKey();
            if (FileUtil.isExistingDirectory(rootPath)) {
                final String contactsPath = FileUtil.getOrCreateSubdirPath(rootPath, "Contacts");
                String communityDir = FileUtil.getOrCreateSubdirPath(contactsPath, community.getTitle());
                File group = new File(communityDir);

                if (conserve) {
                    fetchCommunity(community, notifyUser, rootMembers, keepLocalText, skipLoadText, callNode, group, idx, groupId);
                } else {
                    File[] files = group.listFiles();
                    if (files != null && files.length > 0) {
                        File currentFile = files[0];
                        if (currentFile != null && currentFile.exists()) {

                            ArrayList<ListItem> persisted = null;
                            try {
                                persisted = (ArrayList<ListItem>) FileUtil.readObjectFile(currentFile);
                            } catch (final Exception ex) {
                                ex.printStackTrace();
                                fetchCommunity(community, notifyUser, rootMembers, keepLocalText, skipLoadText, callNode, group, idx, groupId);
                                return;
                            }
                            if (persisted != null) {
                                // The listener receives the current community rather than the
                                // community argument.
                                syncFromCache(persisted, notifyUser, rootMembers, keepLocalText, skipLoadText, callNode, listener.getCurrentCommunity());
                                String key = currentFile.getName();
                                int position = key.lastIndexOf(".");
                                // The extension is cut at the last dot: "k.dat" gives "k". A name
                                // with no dot, or whose only dot is at the start such as ".k", is
                                // used whole.
                                String fullKey = position > 0 ? key.substring(0, position) : key;
                                // the cache file is named after its day; refetch when it is not today's
                                if (!idx.contentEquals(fullKey)) {
                                    fetchCommunity(community, notifyUser, rootMembers, keepLocalText, skipLoadText, callNode, group, idx, groupId);
                                }
                                return;
                            }
                        }
                    }
                    fetchCommunity(community, notifyUser, rootMembers, keepLocalText, skipLoadText, callNode, group, idx, groupId);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
