package com.quaravel.dialoguelogiclib.lib;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One message of the dialogue feed (sent, received, queued or draft) with its attached file.
 * Lists of them are saved with Java serialization (FileUtil.saveList). Every screen reads a field
 * under the one name given beside it.
 */
public class MenuNode implements Serializable {

    /** The server id, or a local id until the upload is confirmed. */
    private String id;
    /** Direction: "in" or "out". */
    private String key;
    /** Recipient kind: "Personal", "Group", "Everyone" or "Conversation". */
    private String type;
    /** State: "live", "queue" or "draft". */
    private String version;
    /** The message text. */
    private String title;
    /** The link sent with the message. */
    private String subtitle;
    /** Date and time. */
    private String description;
    /** "Yes" when a file is attached. */
    private String name;
    /** The file name. */
    private String icon;
    /** The file category, such as "Image" or "Documents". */
    private String url;
    /** The file size in bytes. */
    private String path;
    /** The recipient person's id. */
    private String parentId;
    /** The recipient person's name. */
    private String summary;
    /** The recipient group's id. */
    private String extra;
    /** The recipient group's name. */
    private String status;
    /** The author's id. */
    private String label;
    /** The author's name. */
    private String code;
    /** The community id. */
    private String value;
    /** The community name. */
    private String text;
    /** The conversation id. */
    private String hint;
    /** The conversation name. */
    private String placeholder;
    /** The set the message belongs to. */
    private String setId;
    /** "yes" when sent to everyone. */
    private String everyone;
    /** The session that sent it. */
    private String verify;
    /** "file" when the upload carries a file. */
    private String fe;
    /** The local copy of the attached file. */
    private FileEntry entry;
    /** The copies of one send to further recipients. */
    private ArrayList<Object> children;
    /** An open of its file is pending. */
    private boolean checked;
    /** Its file is uploading or downloading. */
    private boolean locked;
    /** Its file is on the device. */
    private boolean selected;
    /** Selected in the message list. */
    private boolean visible;
    /** Left out by the feed's filters. */
    private boolean hidden;
    /** The voice player's state: 1 playing, 2 paused, 0 stopped. */
    private int level;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public void setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
    }

    public String getSetId() {
        return setId;
    }

    public void setSetId(String setId) {
        this.setId = setId;
    }

    public String getEveryone() {
        return everyone;
    }

    public void setEveryone(String everyone) {
        this.everyone = everyone;
    }

    public String getVerify() {
        return verify;
    }

    public void setVerify(String verify) {
        this.verify = verify;
    }

    public String getFe() {
        return fe;
    }

    public void setFe(String fe) {
        this.fe = fe;
    }

    public FileEntry getEntry() {
        return entry;
    }

    public void setEntry(FileEntry entry) {
        this.entry = entry;
    }

    public ArrayList<Object> getChildren() {
        return children;
    }

    public void setChildren(ArrayList<Object> children) {
        this.children = children;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
