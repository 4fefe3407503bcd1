/*
 * Wraps Android text-to-speech. init creates the engine and sets the default locale once the
 * engine reports a non-error status, and speak interrupts any current speech before reading the
 * new text.
 */
package chat.speech;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

@SuppressWarnings("ALL")
public class Speaker   {

    private final Context context;

    public Speaker(Context context){
        this.context=context;
    }

    private TextToSpeech tts;

    public void init() {
        try {
            tts = new TextToSpeech(context.getApplicationContext(), new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    if (status != TextToSpeech.ERROR) {
                        tts.setLanguage(Locale.getDefault());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void speak(String text) {
        try {
            // Calls made before init, or after the engine constructor threw, find tts null and are
            // ignored.
            if (tts != null) {
                if (tts.isSpeaking()) {
                    tts.stop();
                }
                // QUEUE_FLUSH also drops anything still queued, so only the latest text is spoken.
                tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
