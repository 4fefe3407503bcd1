/*
 * Serializable holder for the single saved language kept in settings.txt.
 */
package app.locale;

import java.io.Serializable;

public class Settings2 implements Serializable {
    private String language;

    String getLanguage() {
        return language;
    }

    void setLanguage(String language) {
        this.language = language;
    }
}
