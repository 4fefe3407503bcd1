/*
 * Merges remote submissions into a local list of DocumentItem off the main thread, then hands the
 * list back through SyncListener. doInBackground keeps only submissions whose url is "document"
 * and that have a param map, then applies the group filter. Each kept submission goes through
 * buildItem and is either put at the front of the list (add) or copied onto the local item with
 * the same reference (edit). The local list is changed in place, and that same list is passed to
 * onSyncComplete along with addNew, updateExisting and folder, which the task only carries
 * through. Exceptions are printed and swallowed, so a failure partway keeps the merges already
 * made.
 */
package app.documents.list;

import android.os.AsyncTask;

import app.data.item.DocumentItem;
import app.status.DocumentStatus;
import app.status.EditMode;
import app.status.ListKind;
import app.util.FileUtils;
import app.model3.Submission;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class DocumentSyncTask extends AsyncTask<String, Void, String> {
    /**
     * addNew and updateExisting do not steer the merge here; they are only echoed to the listener.
     */
    private boolean addNew;
    private boolean updateExisting;
    /**
     * Modified from the background thread and handed back as the same object, so other code should
     * not change it while the task runs.
     */
    private ArrayList<DocumentItem> localItems;
    private ArrayList<Submission> remoteItems;
    private SyncListener listener;
    private String folder;
    /**
     * "none" turns the group filter off. The constructor always overwrites this default, and a
     * null argument would make contentEquals throw inside the try, which ends the merge before the
     * first item.
     */
    private String filterGroup = "none";

    public DocumentSyncTask(boolean addNew, boolean updateExisting, ArrayList<DocumentItem> localItems, ArrayList<Submission> remoteItems, SyncListener listener, String folder, String filterGroup) {
        this.addNew = addNew;
        this.updateExisting = updateExisting;
        this.listener = listener;
        this.remoteItems = remoteItems;
        this.localItems = localItems;
        this.folder = folder;
        this.filterGroup = filterGroup;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... strings) {
        // One try wraps the whole loop, so the first exception skips every remaining submission.
        try {
            if (remoteItems != null) {
                if (remoteItems.size() > 0) {
                    for (int i = 0; i < remoteItems.size(); i++) {
                        if (remoteItems.get(i).getUrl().contentEquals(
                                "document")) {
                            HashMap<String, String> map = remoteItems.get(i)
                                    .getParams();
                            if (map != null) {
                                String group = map.get("group");
                                boolean valid = false;
                                // With the filter off, any group passes, including null or empty
                                // ones. Otherwise the group must be non-empty and equal the
                                // filter: with filter "A", group "A" passes while "", null and "B"
                                // are skipped.
                                if (filterGroup.contentEquals("none")) {
                                    valid = true;
                                } else if (group != null) {
                                    if (group.length() > 0) {
                                        if (group.contentEquals(filterGroup)) {
                                            valid = true;
                                        }
                                    }
                                }
                                if (valid) {
                                    DocumentItem item = buildItem(map,
                                            remoteItems.get(i));
                                    // Index 0 puts remote additions first. Several additions end
                                    // up reversed: submissions X then Y give a list starting Y, X.
                                    // If localItems is null, the new item is dropped.
                                    if (item.getOperation() == EditMode.add
                                            .getCode()) {
                                        if (localItems != null)
                                            localItems.add(0, item);
                                    } else if (item.getOperation() == EditMode.edit
                                            .getCode()) {
                                        for (int k = 0; k < localItems.size(); k++) {
                                            if (item.getReference().equals(
                                                    localItems.get(k)
                                                            .getReference())) {
                                                // Only these fields are copied (notes when present, created
                                                // date when missing locally); all other local fields keep
                                                // their values.
                                                localItems
                                                        .get(k)
                                                        .setName(item.getName());
                                                localItems
                                                        .get(k)
                                                        .setDescription(
                                                                item.getDescription());
                                                if (item.getNotes() != null)
                                                    localItems
                                                            .get(k)
                                                            .setNotes(
                                                                    item.getNotes());
                                                localItems
                                                        .get(k)
                                                        .setGroup(
                                                                item.getGroup());
                                                // An existing creation date is kept, so an edit only
                                                // fills it when the local item has none.
                                                if (localItems.get(k).getCreatedDate() == null)
                                                    localItems
                                                            .get(k)
                                                            .setCreatedDate(
                                                                    item.getCreatedDate());
                                                localItems
                                                        .get(k)
                                                        .setUpdatedDate(
                                                                item.getUpdatedDate());
                                                // buildItem always sets pending, so every matched
                                                // item goes back to pending after an edit.
                                                localItems
                                                        .get(k)
                                                        .setSyncState(
                                                                item.getSyncState());
                                                localItems
                                                        .get(k)
                                                        .setStatus(
                                                                item.getStatus());
                                                localItems
                                                        .get(k)
                                                        .setDateText(
                                                                item.getDateText());
                                                // Only the first local item with that reference is
                                                // updated; any later duplicates are left unchanged.
                                                break;
                                            }

                                        }
                                    }
                                }

                            }

                        }

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The result string is not used; onPostExecute ignores it.
        return "";
    }

    @Override
    protected void onPostExecute(String token) {
        // AsyncTask runs this on the main thread after doInBackground. With no listener, the
        // merged list is not delivered anywhere.
        if (listener != null)
            listener.onSyncComplete(localItems, addNew, updateExisting, folder);
    }

    /**
     * Builds a new item from one submission. Param values for name and description are set first,
     * then replaced by non-null header values: param name "a" with header name "b" gives "b". If
     * any step throws, the partly filled item is still returned, so callers may see defaults for
     * the remaining fields.
     */
    private DocumentItem buildItem(HashMap<String, String> map, Submission sub) {
        DocumentItem item = new DocumentItem();
        try {
            HashMap<String, String> headerMap = sub.getHeaders();
            item.setReference(sub.getName());
            item.setTag(sub.getContentType());
            item.setOperation(toOperationCode(sub.getDescription()));
            item.setCategory(ListKind.files.getValue());
            item.setHash(sub.getSession());
            // encodedHash stays unset when the session is null; otherwise it is the file type name
            // for the session's lowercase extension.
            if (sub.getSession() != null) {
                String extension = FileUtils
                        .getLowerExtension(sub.getSession());
                String encodedName = FileUtils.getFileTypeName(extension);
                item.setEncodedHash(encodedName);

            }
            item.setSyncState(DocumentStatus.pending.getCode());
            item.setName(map.get("name"));
            item.setDescription(map.get("description"));
            item.setGroup(map.get("group"));
            // Both dates come from separate calls to formatDate using the current local time.
            item.setUpdatedDate(formatDate());
            item.setCreatedDate(formatDate());
            item.setStatus("Active");
            // The 14-digit yyyyMMddHHmmss value fits in a long. If currentTimestamp returned "",
            // parseLong would throw and the header overrides below would be skipped.
            String rec_time = currentTimestamp();
            item.setTimestamp(Long.parseLong(rec_time));
            item.setDateText(rec_time);

            if (headerMap != null) {
                if (headerMap.get("name") != null) {
                    item.setName(headerMap.get("name"));
                }
                if (headerMap.get("description") != null) {
                    item.setDescription(headerMap.get("description"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return item;
    }

    /**
     * Null or any text other than "add" or "edit" maps to add (1): "edit" gives 2, while "remove"
     * gives 1.
     */
    private int toOperationCode(String data) {
        int code = EditMode.add.getCode();
        try {
            if (data != null) {
                if (data.contentEquals("add")) {
                    code = EditMode.add.getCode();
                } else if (data.contentEquals("edit")) {
                    code = EditMode.edit.getCode();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return code;
    }

    /**
     * Formats the current time in the default time zone as 14 digits, and returns "" if formatting
     * throws.
     */
    private String currentTimestamp() {
        String code = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            String rec_time = sdf.format(new Date());
            code = rec_time;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return code;
    }

    /**
     * Returns text like "5-Mar-<year>  9:07" for day 5, month index 2, hour 9 and minute 7. Day
     * and hour are not zero-padded, the minute always has two digits, and two spaces separate the
     * date from the time.
     */
    public String formatDate() {
        Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        int dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH counts from 0, which is why case 0 maps to Jan and case 11 to Dec.
        int month = c.get(Calendar.MONTH);
        int year = c.get(Calendar.YEAR);
        String mimute = String.valueOf(minute);
        String monthName = "Jan";
        switch (month) {
            case 0:
                monthName = "Jan";
                break;
            case 1:
                monthName = "Feb";
                break;
            case 2:
                monthName = "Mar";
                break;
            case 3:
                monthName = "Apr";
                break;
            case 4:
                monthName = "May";
                break;
            case 5:
                monthName = "Jun";
                break;
            case 6:
                monthName = "Jul";
                break;
            case 7:
                monthName = "Aug";
                break;
            case 8:
                monthName = "Sep";
                break;
            case 9:
                monthName = "Oct";
                break;
            case 10:
                monthName = "Nov";
                break;
            case 11:
                monthName = "Dec";
                break;
            default:
                break;
        }

        // Only minutes 0–9 have one digit; each is mapped to its two-digit form, so 7 becomes
        // "07".
        if (String.valueOf(minute).length() < 2) {

            switch (mimute) {
                case "1":
                    mimute = "01";
                    break;
                case "2":
                    mimute = "02";
                    break;
                case "3":
                    mimute = "03";
                    break;
                case "4":
                    mimute = "04";
                    break;
                case "5":
                    mimute = "05";
                    break;
                case "6":
                    mimute = "06";
                    break;
                case "7":
                    mimute = "07";
                    break;
                case "8":
                    mimute = "08";
                    break;
                case "9":
                    mimute = "09";
                    break;
                case "0":
                    mimute = "00";
                    break;
                default:
                    break;
            }

        }
        return dayOfMonth + "-" + monthName + "-" + year + "  " + hour + ":"
                + mimute;
    }

    /**
     * Callback notified when the sync task has finished.
     */
    public interface SyncListener {
        /**
         * Receives the same list object passed to the constructor, now merged, with the three
         * constructor values echoed back unchanged.
         */
        void onSyncComplete(ArrayList<DocumentItem> items, boolean addNew,
                            boolean updateExisting, String folder);
    }

}
