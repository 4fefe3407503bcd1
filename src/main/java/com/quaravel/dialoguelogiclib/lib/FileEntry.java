package com.quaravel.dialoguelogiclib.lib;

import com.quaravel.jivemsglib.lib.FileItem;
import com.quaravel.jivemsglib.lib.FileSourceType;

/**
 * A file attached to a dialogue message: a FileItem, so the same viewers open it, that also keeps its
 * size. The dialogue screens call the source type "source", the file path "name" and the uri
 * "mimeType".
 */
public class FileEntry extends FileItem {

    private long size;

    public FileSourceType getSource() {
        return getType();
    }

    public void setSource(FileSourceType source) {
        setType(source);
    }

    public String getName() {
        return getPath();
    }

    public void setName(String name) {
        setPath(name);
    }

    public String getMimeType() {
        return getUri();
    }

    public void setMimeType(String mimeType) {
        setUri(mimeType);
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
