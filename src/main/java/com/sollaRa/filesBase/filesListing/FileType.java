/*
 * Marks whether a FileItem is located by a filesystem path or by a URI string.
 */
package com.sollaRa.filesBase.filesListing;

import java.io.Serializable;

public enum  FileType implements Serializable {
    filepath(1),fileUri(2);
    private int value;

    private FileType(int value) {
        this.value = value;
    }
}
