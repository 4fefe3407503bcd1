/*
 * Holds one quick phrase as a key, a title, an icon id, a keyword string and a text, plus a
 * selected flag; it is Serializable, and selected is the only field with a setter.
 */
package phrases.model;

import java.io.Serializable;

@SuppressWarnings("ALL")
public class QuickPhrase implements Serializable {

    private String key,title,keywords,text;

    private int icon;

    private boolean selected;


    /**
     * The no-argument form leaves the strings null, icon 0 and selected false.
     */
    public QuickPhrase(){
    }
    public QuickPhrase(String key, String title,int icon,String keywords,String text, boolean selected) {
        this.key=key;
        this.title=title;
        this.icon=icon;
        this.keywords=keywords;
        this.text=text;
        this.selected=selected;
    }

    public String getKey() {
        return key;
    }

    public int getIcon() {
        return icon;
    }

    public boolean isSelected() {
        return selected;
    }

    public String getKeywords(){
        return this.keywords;
    }
    public String getText(){return this.text;}

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

}
