/*
 * Serializable record of one chosen entry's type, name, path and timestamp; only the path has a
 * getter, which onPathsChosen reads.
 */
package com.synetra.filechooserlib;

import java.io.Serializable;

public class SelectedPath implements Serializable {
    private String type;
    private String name;
    private String path;
    private String timestamp;
    public String getPath() {return path;}
    public void setName(String name) {this.name = name;}
    public void setPath(String path) {this.path = path;}
    public void setType(String type) {this.type = type;}
    public void setTimestamp(String timestamp) {this.timestamp = timestamp;}
}
