/*
 * Tells FileViewer which FileSource field to read: filepath uses path, fileUri uses uri.
 */
package com.synetra.fileviewinglib.fileviewing;

import java.io.Serializable;

public enum SourceType  implements Serializable {

    filepath(1),
    fileUri(2);

    private final int code;
    SourceType(int code) {
        this.code = code;
    }
}
