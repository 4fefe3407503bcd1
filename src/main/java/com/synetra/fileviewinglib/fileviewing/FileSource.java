/*
 * Serializable description of where a file comes from, in which the SourceType says whether
 * FileViewer reads the path field or the uri field.
 */
package com.synetra.fileviewinglib.fileviewing;

import java.io.Serializable;

public class FileSource implements Serializable {

    SourceType type;
    String uri;
    String path;

    public SourceType getType() {
        return type;
    }
    public String getUri() {
        return uri;
    }
    public String getPath() {
        return path;
    }

    public void setType(SourceType type) {
        this.type = type;
    }
    public void setUri(String uri) {
        this.uri = uri;
    }
    public void setPath(String path) {
        this.path = path;
    }


}
