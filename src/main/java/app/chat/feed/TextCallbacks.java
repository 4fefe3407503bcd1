package app.chat.feed;

/**
 * Each callback replaces one piece of displayed text with the given string.
 */
public interface TextCallbacks {

    void onTitleChanged(String msg);

    void onSubtitleChanged(String msg);

    void onHintChanged(String msg);

    void onLabelChanged(String msg);

    void onErrorChanged(String msg);

    void onPrefixChanged(String msg);

    void onSuffixChanged(String msg);

    void onButtonTextChanged(String msg);

    void onIconChanged(String icon);

    void onTagChanged(String tag);
}
