/*
 * Serializable record for one language in the list that LocaleManager builds from the server
 * response and saves to languages.txt: its code, display name, whether it is the server default,
 * and a cached flag.
 */
package app.locale;

import java.io.Serializable;

public class Language implements Serializable {

    private String code;
    private String name;
    private boolean isDefault;
    private boolean cached;

    public boolean isDefault() {
        return isDefault;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public void setDefault(boolean aDefault) {
        isDefault = aDefault;
    }

    public void setCached(boolean cached) {
        this.cached = cached;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setName(String name) {
        this.name = name;
    }
}
