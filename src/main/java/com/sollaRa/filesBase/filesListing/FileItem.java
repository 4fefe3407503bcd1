/*
 * Serializable record of one file entry; its type decides whether the adapter reads path or uri,
 * and the other field is ignored.
 */
package com.sollaRa.filesBase.filesListing;

import java.io.Serializable;

public class FileItem implements Serializable {

    FileType type;
    String uri;
    String path;

    public FileType getType() {
        return type;
    }

    public String getUri() {
        return uri;
    }

    public String getPath() {
        return path;
    }

    public void setType(FileType type) {
        this.type = type;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
