/*
 * Runnable that saves a language to settings.txt away from the calling thread by building a
 * LocaleManager without a listener and calling saveLanguage; only the context and language affect
 * the result, the other values just fill the constructor.
 */
package app.locale;

import android.content.Context;

public class SettingsWriter implements Runnable {
    String cacheFileName;
    Context context;
    String url;
    int appId;
    String key;
    String language;

    SettingsWriter(Context context, String language, String url, int appId, String key, String cacheFileName)
    {
        this.context = context;
        this.language = language;
        this.appId = appId;
        this.url = url;
        this.key = key;
        this.cacheFileName = cacheFileName;
    }

    @Override
    public void run() {
        try {
            LocaleManager lm = new LocaleManager(context, url, appId, key, cacheFileName, null);
            lm.saveLanguage(context, language);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
