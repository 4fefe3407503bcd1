/*
 * Loads the app's texts into the shared static texts map from one of three sources (files in
 * private app storage, a server reached through RequestTask, or the bundled texts.txt asset) and
 * reports the result to a LocaleListener. load() either reuses the saved language list and goes to
 * applySavedLocale, or fetches the list, then the text groups, then the texts, each step
 * continuing inside the previous response handler. Fetched texts are cached per language code, and
 * that language is saved to settings.txt. Failures in the handlers either merge the bundled texts
 * and call onLoaded(true) or, with failOnError set, call onError().
 */
package app.locale;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

import app.api2.RequestParams;
import app.api2.RequestTask;
import app.api2.RequestType;
import app.api2.RequestUrl;

public class LocaleManager {

    /**
     * Static, so it is shared by every instance, including the listener-less one SettingsWriter
     * creates; load() replaces it from languages.txt and fetchLanguages clears and refills it.
     */
    public static ArrayList<Language> languages = new ArrayList<>();
    /**
     * fetchTexts clears and refills this map in place, applyLocale swaps in a cached map, and the
     * asset fallback merges into it without clearing.
     */
    public static HashMap<String, String> texts = new HashMap<>();
    /**
     * Overwritten by the server's "default" field in fetchLanguages; used when no language was
     * saved and by the asset fallbacks in the response handlers.
     */
    public static String defaultLanguage = "en";
    public static String currentLanguage = "en";
    /**
     * Cleared only in loadLanguageOrFallback when cacheMode is 0; set true again after a
     * successful fetch or cache read.
     */
    public static boolean textsLoaded = true;
    Context context;
    /**
     * Passed with the request type to RequestUrl for every request.
     */
    String url;
    int appId;
    /**
     * Only written into the cache marker file and handed on to SettingsWriter; the loop variable
     * in fetchTexts shadows it.
     */
    String key;
    /**
     * Name of a marker file in app storage: fetchLanguages writes it after saving languages.txt,
     * and load() reuses the saved list only when the marker exists.
     */
    String cacheFileName;

    /**
     * May be null, as in SettingsWriter; every callback below is guarded by a null check.
     */
    private LocaleListener listener;

    public LocaleManager(Context context, String url, int appId, String key, String cacheFileName, LocaleListener listener)
    {
        this.context = context;
        this.url = url;
        this.appId = appId;
        this.key = key;
        this.cacheFileName = cacheFileName;
        this.listener = listener;
    }


    /**
     * Serializes the whole list to languages.txt, the file load() reads back through
     * readLanguageList; errors are only printed, so a later load() finds no file or an unreadable
     * one and goes through loadLanguageOrFallback.
     */
    private void saveLanguages(Context context, ArrayList<Language> languages) {
        try {
            FileOutputStream fos = context.openFileOutput("languages.txt", Context.MODE_PRIVATE);
            ObjectOutputStream os = new ObjectOutputStream(fos);
            os.writeObject(languages);
            fos.close();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Second request for a language: asks for the texts of the comma-separated group keys and, on
     * status "1", replaces the shared map with them. Every other outcome, including a parse error,
     * merges the bundled texts for defaultLanguage rather than the requested language, unless
     * failOnError is set.
     */
    private void fetchTexts(final Context context, String keys, final String language, final int cacheMode, final boolean failOnError) {
        RequestTask requestTask = new RequestTask(appId)
        {
            @Override
            protected void onPostExecute(String data) {
                try {

                    if (data != null) {
                        JSONObject result = new JSONObject(data);
                        if (result.getString("status").contentEquals("1")) {
                            // JSONObject.get throws on a missing key, so a missing "texts" field
                            // lands in the catch, which applies failOnError like the other paths.
                            if (result.get("texts") != null) {
                                // reset previously loaded texts
                                texts.clear();

                                // set new texts
                                JSONObject jsonTexts = result.getJSONObject("texts");
                                // Clearing first drops keys the server no longer returns;
                                // fillMissingKeys then restores any that keys.txt lists, as empty
                                // strings.
                                Iterator keys = jsonTexts.keys();
                                while (keys.hasNext()) {
                                    String key = (String) keys.next();
                                    String value = jsonTexts.getString(key);
                                    texts.put(key, value);
                                }
                                fillMissingKeys(LocaleManager.this.context);
                                textsLoaded = true;
                                // The cache wraps the same map object and is written at once;
                                // saveTextCache then records this language in settings.txt, so the
                                // next load() with useCache can read these texts from storage
                                // without a request.
                                TextCache textCache = new TextCache();
                                textCache.setTexts(texts);
                                saveTextCache(context, textCache, language);
                                if(listener != null) {
                                    // false here means the texts came from the server.
                                    listener.onLoaded(false);
                                }
                            }
                            else if(!failOnError) {
                                loadTextsFromAssets(LocaleManager.this.context, "texts.txt", defaultLanguage);
                                if(listener != null) {
                                    listener.onLoaded(true);
                                }
                            }
                            else {
                                if(listener != null) {
                                    listener.onError();
                                }
                            }
                        }
                        else if(!failOnError) {
                            // Falls back to defaultLanguage, not the language that was requested,
                            // and merges over whatever texts already hold.
                            loadTextsFromAssets(LocaleManager.this.context, "texts.txt", defaultLanguage);
                            if(listener != null) {
                                listener.onLoaded(true);
                            }
                        }
                        else {
                            if(listener != null) {
                                listener.onError();
                            }
                        }
                    }
                    else if(!failOnError) {
                        loadTextsFromAssets(LocaleManager.this.context, "texts.txt", defaultLanguage);
                        if(listener != null) {
                            listener.onLoaded(true);
                        }
                    }
                    else {
                        if(listener != null) {
                            listener.onError();
                        }
                    }
                } catch (Exception e) {
                    // As in fetchLanguages, a parse error falls back or reports an error.
                    e.printStackTrace();
                    if(!failOnError) {
                        loadTextsFromAssets(LocaleManager.this.context, "texts.txt", defaultLanguage);
                        if(listener != null) {
                            listener.onLoaded(true);
                        }
                    }
                    else {
                        if(listener != null) {
                            listener.onError();
                        }
                    }
                }
            }
        };

        String url = new RequestUrl(RequestType.texts, this.url).build();
        // keys is the joined group list built in fetchTextGroups, for example "menu,home".
        String params = new RequestParams(RequestType.texts).build(keys, language);
        requestTask.execute(url, params);
    }

    /**
     * Requests the language list; on status "1" it rebuilds the shared list, records the server
     * default, saves the list and the marker file, then continues with applySavedLocale. The
     * default and list fields are read with get, which throws when they are absent, so such a
     * response ends in the catch and its fallback.
     */
    private void fetchLanguages(boolean useCache, final int cacheMode, final boolean failOnError)
    {
        RequestTask requestTask = new RequestTask(appId)
        {
            @Override
            protected void onPostExecute(String data) {
                try {

                    if (data != null) {
                        JSONObject result = new JSONObject(data);
                        if (result.getString("status").contentEquals("1")) {
                            // The field is public and static, and load() may have set it to null
                            // from an unreadable languages.txt before calling here.
                            if(languages == null) {
                                languages = new ArrayList<Language>();
                            }
                            languages.clear();
                            // This local shadows the static field only inside this block; the
                            // fallbacks outside it read the static value.
                            String defaultLanguage = null;
                            if (result.get("default") != null) {
                                defaultLanguage = result.getString("default");
                                LocaleManager.defaultLanguage = defaultLanguage;
                            }
                            if (result.get("list") != null) {
                                JSONObject listObject = result.getJSONObject("list");
                                Iterator keys = listObject.keys();
                                while (keys.hasNext()) {
                                    String key = (String) keys.next();
                                    String value = listObject.getString(key);
                                    // Example: a list {"en":"English","de":"Deutsch"} with default
                                    // "de" yields two entries, with only "de" marked default;
                                    // cached is set false for each one.
                                    Language language = new Language();
                                    language.setCode(key);
                                    language.setName(value);
                                    language.setDefault(defaultLanguage.equals(key));
                                    language.setCached(false);
                                    languages.add(language);
                                }
                                // languages.txt is written before the marker, and load() needs
                                // both files to skip this request next time.
                                saveLanguages(context, languages);
                                // The marker holds the key string, but load() only checks that the
                                // file exists.
                                writeFile(context, cacheFileName, key);
                                // May start fetchTextGroups through applyLocale, chaining two
                                // further requests.
                                applySavedLocale(useCache, cacheMode, failOnError);
                            }
                            else if(!failOnError) {
                                // Qualified to reach the static field because the local
                                // defaultLanguage shadows it in this block.
                                loadTextsFromAssets(context, "texts.txt", LocaleManager.defaultLanguage);
                                if(listener != null) {
                                    listener.onLoaded(true);
                                }
                            }
                            else {
                                if(listener != null) {
                                    listener.onError();
                                }
                            }
                        }
                        else if(!failOnError) {
                            loadTextsFromAssets(context, "texts.txt", defaultLanguage);
                            if(listener != null) {
                                listener.onLoaded(true);
                            }
                        }
                        else {
                            if(listener != null) {
                                listener.onError();
                            }
                        }
                    }
                    else if(!failOnError) {
                        loadTextsFromAssets(context, "texts.txt", defaultLanguage);
                        if(listener != null) {
                            listener.onLoaded(true);
                        }
                    }
                    else {
                        if(listener != null) {
                            listener.onError();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // failOnError applies to exceptions as well.
                    if(!failOnError) {
                        loadTextsFromAssets(context, "texts.txt", defaultLanguage);
                        if(listener != null) {
                            listener.onLoaded(true);
                        }
                    }
                    else {
                        if(listener != null) {
                            listener.onError();
                        }
                    }
                }
            }
        };

        String url = new RequestUrl(RequestType.languages, this.url).build();
        String params = new RequestParams(RequestType.languages).build("");
        requestTask.execute(url, params);
    }

    /**
     * Reads the language last stored by saveLanguage; a missing or unreadable settings.txt yields
     * defaultLanguage, which holds the server default once fetchLanguages has run.
     */
    private String readSavedLanguage(Context context) {
        String lang;
        try {
            if(fileExists(context, "settings.txt")) {
                FileInputStream fis = context.openFileInput("settings.txt");
                ObjectInputStream is = new ObjectInputStream(fis);
                Settings2 simpleClass = (Settings2) is.readObject();
                lang = simpleClass.getLanguage();
                is.close();
                fis.close();
            }
            else {
                lang = defaultLanguage;
            }
        } catch(Exception e) {
            e.printStackTrace();
            lang = defaultLanguage;
        }
        return lang;
    }

    /**
     * Maps applyLocale's status to callbacks: 1 calls onLoaded(false), 2 calls onError(), and 0
     * calls nothing here; when a fetch was started, its handlers report instead.
     */
    private void applySavedLocale(boolean useCache, int cacheMode, Boolean failOnError) {
        try {
            // currentLanguage is set before any texts for it are loaded.
            currentLanguage = readSavedLanguage(context);
            int status = applyLocale(currentLanguage, useCache, cacheMode, failOnError);
            if(status == 1) {
                if(listener != null) {
                    listener.onLoaded(false);
                }
            }
            else if(status == 2){
                if(listener != null) {
                    listener.onError();
                }
            }
        } catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns null on I/O or class errors, which load() treats like a missing list.
     */
    private ArrayList<Language> readLanguageList(Context context, String filename)
    {
        ArrayList<Language> _languages = null;
        try {
            FileInputStream fis = context.openFileInput(filename);
            ObjectInputStream is = new ObjectInputStream(fis);
            _languages = (ArrayList<Language>) is.readObject();
            is.close();
            fis.close();
        } catch(IOException | ClassNotFoundException e){
            e.printStackTrace();
        }
        return _languages;
    }

    /**
     * Expects JSON such as {"status":"1","en":{"hello":"Hello"}} and copies that language's
     * entries into texts without clearing, so matching keys are overwritten and others kept. A
     * missing language makes get throw, which is caught and leaves texts unchanged; a missing
     * asset gives null data and also changes nothing.
     */
    private void loadTextsFromAssets(Context context, String filename, String language) {
        try {
            JSONObject jsonTexts;
            String data = readAssetText(context, filename);
            if (data != null) {
                JSONObject result = new JSONObject(data);
                if(result.getString("status").contentEquals("1") && result.get(language)!=null) {
                    jsonTexts = result.getJSONObject(language);
                    Iterator keys = jsonTexts.keys();
                    while (keys.hasNext()) {
                        String key = (String) keys.next();
                        String value = jsonTexts.getString(key);
                        texts.put(key, value);
                    }
                }
            }

        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * cacheMode is only compared with 0: any other value allows the network path through
     * fetchLanguages, while 0 means the bundled texts or onError().
     */
    private void loadLanguageOrFallback(int cacheMode, boolean useCache, boolean failOnError) {
        try {
            if(cacheMode != 0) {
                fetchLanguages(useCache, cacheMode, failOnError);
            }
            else {
                textsLoaded = false;
                if(!failOnError) {
                    loadTextsFromAssets(context, "texts.txt", defaultLanguage);
                    if(listener != null) {
                        listener.onLoaded(true);
                    }
                }
                else {
                    if(listener != null) {
                        listener.onError();
                    }
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sizes the buffer from available(), fills it with a single read and decodes it as UTF-8; an
     * asset that cannot be opened yields null, which loadTextsFromAssets skips, while readKeys
     * fails on it and fillMissingKeys catches that.
     */
    private String readAssetText(Context context, String filename) {
        String json = null;
        try {
            InputStream is = context.getAssets().open(filename);

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, StandardCharsets.UTF_8);

        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    /**
     * Returns 0 when a fetch was started, the cache could not be read, or an exception occurred; 1
     * when texts were set here; 2 when cacheMode is 0 and failOnError rules out the assets. The
     * cache is a file named after the language code itself. Example: "de" with useCache true and a
     * readable file "de" returns 1 after swapping in its map.
     */
    private int applyLocale(String language, boolean useCache, int cacheMode, boolean failOnError) {
        try {
            if(!fileExists(context, language) || !useCache) {
                if(cacheMode != 0) {
                    fetchTextGroups(context, language, cacheMode, failOnError);
                    return 0;
                }
                else {
                    if(!failOnError) {
                        // Uses the requested language, unlike the fallbacks in the response
                        // handlers, and applySavedLocale reports this as onLoaded(false).
                        loadTextsFromAssets(context, "texts.txt", language);
                        return 1;
                    }
                    else {
                        return 2;
                    }
                }
            }
            else {
                HashMap<String, String> _texts = loadTextCache(context, language);
                if(_texts != null) {
                    // Replaces the static reference instead of copying into the old map, so
                    // anything still holding the previous map keeps the old texts.
                    texts = _texts;
                    textsLoaded = true;
                }
                else {
                    return 0;
                }
                return 1;
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * keys.txt holds comma-separated text keys with no trimming, so "a, b" yields "a" and " b".
     */
    private String[] readKeys(Context context)
    {
        String keys[] = readAssetText(context, "keys.txt").split(",");
        return keys;
    }

    /**
     * Runs SettingsWriter on a new thread, so saveTextCache returns before settings.txt is
     * written.
     */
    private void startSettingsWrite(Context context, String language)
    {
        SettingsWriter p = new SettingsWriter(context, language, url, appId, key, cacheFileName);
        new Thread(p).start();
    }

    /**
     * Overwrites the file in private app storage using OutputStreamWriter's default charset;
     * errors are only printed.
     */
    private void writeFile(Context context, String filename, String data)
    {
        try {
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(context.openFileOutput(filename, Context.MODE_PRIVATE));
            outputStreamWriter.write(data);
            outputStreamWriter.close();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes to a file named by the language code, the name applyLocale and loadTextCache look up;
     * the language is saved as current only if this write did not throw.
     */
    private void saveTextCache(Context context, TextCache textCache, String language) {
        try {
            FileOutputStream fos = context.openFileOutput(language, Context.MODE_PRIVATE);
            ObjectOutputStream os = new ObjectOutputStream(fos);
            os.writeObject(textCache);
            fos.close();
            startSettingsWrite(context, language);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * First of two requests for a language: fetches the group list, joins its keys and passes them
     * to fetchTexts. Fields are read with opt, so a missing status or list takes the fallback
     * branches without an exception, while a list that is not an object leaves listObject null and
     * ends in the catch.
     */
    public void fetchTextGroups(final Context context, final String language, final int cacheMode, final boolean failOnError)
    {
        RequestTask requestTask = new RequestTask(appId)
        {
            @Override
            protected void onPostExecute(String data) {
                try {

                    if (data != null) {
                        JSONObject result = new JSONObject(data);
                        if (result.optString("status").contentEquals("1")) {
                            if (result.opt("list") != null) {
                                JSONObject listObject = result.optJSONObject("list");
                                Iterator keys = listObject.keys();
                                // Example: groups "menu" and "home" build "menu,home," and the
                                // trailing comma is cut to give "menu,home"; an empty list gives
                                // "" and still calls fetchTexts.
                                String _keys = "";
                                while (keys.hasNext()) {
                                    _keys = _keys + (String) keys.next() + ",";
                                }
                                if(_keys.length() > 0)
                                    _keys = _keys.substring(0, _keys.length()-1);
                                fetchTexts(context, _keys, language, cacheMode, failOnError);
                            }
                            else if(!failOnError) {
                                loadTextsFromAssets(LocaleManager.this.context, "texts.txt", defaultLanguage);
                                if(listener != null) {
                                    listener.onLoaded(true);
                                }
                            }
                            else {
                                if(listener != null) {
                                    listener.onError();
                                }
                            }
                        }
                        else if(!failOnError) {
                            loadTextsFromAssets(LocaleManager.this.context, "texts.txt", defaultLanguage);
                            if(listener != null) {
                                listener.onLoaded(true);
                            }
                        }
                        else {
                            if(listener != null) {
                                listener.onError();
                            }
                        }
                    }
                    else if(!failOnError) {
                        loadTextsFromAssets(LocaleManager.this.context, "texts.txt", defaultLanguage);
                        if(listener != null) {
                            listener.onLoaded(true);
                        }
                    }
                    else {
                        if(listener != null) {
                            listener.onError();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if(!failOnError) {
                        loadTextsFromAssets(LocaleManager.this.context, "texts.txt", defaultLanguage);
                        if(listener != null) {
                            listener.onLoaded(true);
                        }
                    }
                    else {
                        if(listener != null) {
                            listener.onError();
                        }
                    }
                }
            }
        };

        String url = new RequestUrl(RequestType.textgroups, this.url).build();
        String params = new RequestParams(RequestType.textgroups).build("");
        requestTask.execute(url, params);
    }

    /**
     * Returns the map stored by saveTextCache, or null on any failure, which applyLocale turns
     * into status 0.
     */
    public HashMap<String, String> loadTextCache(Context context, String filename) {
        HashMap<String, String> _texts = null;
        try {
            FileInputStream fis = context.openFileInput(filename);
            ObjectInputStream is = new ObjectInputStream(fis);
            TextCache textCache = (TextCache) is.readObject();
            _texts = textCache.getTexts();
        } catch(Exception e) {
            e.printStackTrace();
        }
        return _texts;
    }

    /**
     * Looks in the app's private files directory; a null name, or one that getFileStreamPath
     * rejects such as a name with a path separator, gives false.
     */
    public boolean fileExists(Context context, String filename)
    {
        try {
            if(filename != null)
                return context.getFileStreamPath(filename).exists();
            else
                return false;
        } catch(Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Adds an empty string for each key in keys.txt that texts lacks, keeping existing values; a
     * missing keys.txt ends in the catch and adds nothing.
     */
    public void fillMissingKeys(Context context) {
        try {
            String[] keys = readKeys(context);
            for (int i = 0; i < keys.length; i++) {
                if (!texts.containsKey(keys[i])) {
                    texts.put(keys[i], "");
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    // failOnError: report failures through onError() instead of falling back to the bundled texts
    public void load(int cacheMode, boolean useCache, boolean failOnError)
    {
        // Reuses storage only when useCache is set, both the marker file and languages.txt exist
        // and the list deserializes; every other case goes through loadLanguageOrFallback, which
        // fetches when cacheMode is nonzero.
        try {
            if(fileExists(context, cacheFileName) && useCache) {
                if(fileExists(context, "languages.txt")) {
                    languages = readLanguageList(context,"languages.txt");
                    if(languages != null) {
                        applySavedLocale(useCache, cacheMode, failOnError);
                    }
                    else
                    {
                        loadLanguageOrFallback(cacheMode, useCache, failOnError);
                    }
                }
                else
                {
                    loadLanguageOrFallback(cacheMode, useCache, failOnError);
                }
            }
            else
            {
                loadLanguageOrFallback(cacheMode, useCache, failOnError);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Stores the language as a Settings2 object in settings.txt, the file readSavedLanguage reads
     * on the next load; SettingsWriter calls this after texts are cached.
     */
    public void saveLanguage(Context context, String lang) {
        try {
            Settings2 settings = new Settings2();
            settings.setLanguage(lang);
            FileOutputStream fos = context.openFileOutput("settings.txt", Context.MODE_PRIVATE);
            ObjectOutputStream os = new ObjectOutputStream(fos);
            os.writeObject(settings);
            fos.close();
        } catch(IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * onLoaded(true) follows each fallback to the bundled texts in the handlers and in
     * loadLanguageOrFallback; onLoaded(false) follows server texts, cached texts, or the asset
     * load inside applyLocale.
     */
    public interface LocaleListener {
        void onLoaded(boolean native_);
        void onError();
    }
}
