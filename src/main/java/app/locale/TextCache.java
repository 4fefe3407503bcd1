/*
 * Serializable wrapper that lets one language's text map be written to, and read back from, its
 * cache file.
 */
package app.locale;

import java.io.Serializable;
import java.util.HashMap;

public class TextCache implements Serializable {
    private HashMap<String, String> texts;

    public HashMap<String, String> getTexts() {
        return texts;
    }

    public void setTexts(HashMap<String, String> texts) {
        this.texts = texts;
    }
}
