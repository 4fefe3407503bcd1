/*
 * Serializable description of one attached file. getType tells readers whether to use getPath or
 * getUri, and the views here read only the one that matches.
 */
package com.quaravel.jivemsglib.lib;

import java.io.Serializable;

public class FileItem implements Serializable {

    FileSourceType type;
    String uri;
    String path;

    public FileSourceType getType() {
        return type;
    }

    public void setType(FileSourceType type) {
        this.type = type;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
