/*
 * Tells readers of a FileItem whether its path or its uri applies.
 */
package com.quaravel.jivemsglib.lib;

import java.io.Serializable;

public enum FileSourceType implements Serializable {

    filepath(1), fileUri(2);

    private int code;
    FileSourceType(int code) {
        this.code = code;
    }

}
