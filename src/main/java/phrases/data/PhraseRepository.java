/*
 * Builds a fixed list of quick phrases the first time it is asked, then returns that same list on
 * later calls. Each phrase pairs a key, a display title, an icon id from BitmapGreyscaler, a
 * comma-separated keyword string and a sentence fragment, and every phrase starts unselected. The
 * list instance is kept in a field, so selected flags that callers set on its elements are still
 * there for the next caller of getPhrases.
 */
package phrases.data;

import app.resources4.BitmapGreyscaler;
import phrases.model.QuickPhrase;

import java.util.ArrayList;

public class PhraseRepository {

    /**
     * A lazily filled cache that stays null until the first getPhrases call; it is
     * package-visible, so other classes in phrases.data can read or replace it.
     */
    ArrayList<QuickPhrase> phrases;

    /**
     * Returns the cached list when it holds at least one phrase. A null or empty list triggers a
     * full rebuild, so a caller that clears the returned list gets a fresh set of all entries next
     * time, with every selected flag back to false.
     */
    public ArrayList<QuickPhrase> getPhrases(){
        if (this.phrases!=null && this.phrases.size()>0){return this.phrases;}
        // Entries are appended in alphabetical order of key, and since nothing here sorts, that
        // insertion order is the order callers see.
        this.phrases =new ArrayList<>();

        // The arguments are key, title, icon, keywords, text and selected. The text starts with a
        // space so that it reads as a clause when joined after a sender name, as in a name
        // followed by " is angry.".
        this.phrases.add(new QuickPhrase(
                "angry",
                "Angry",
                BitmapGreyscaler.ic_angry, "angry", " is angry.",
                false));
        // The keyword string holds several comma-separated terms, and this exact string is shared
        // with the cheers entry, so the two entries cannot be told apart by keywords alone.
        this.phrases.add(new QuickPhrase(
                "beer",
                "Beer",
                BitmapGreyscaler.ic_beer, "beer,cheers,drink,wine", " is asking for beer.",
                false));

        this.phrases.add(new QuickPhrase(
                "break",
                "Break",
                BitmapGreyscaler.ic_break, "break,rest", " is taking break.",
                false));

        this.phrases.add(new QuickPhrase(
                "busy",
                "Busy",
                BitmapGreyscaler.ic_busy, "busy", " is busy.",
                false));

        this.phrases.add(new QuickPhrase(
                "bye",
                "Bye",
                BitmapGreyscaler.ic_bye, "bye", " is saying bye.",
                false));

        this.phrases.add(new QuickPhrase(
                "cheers",
                "Cheers",
                BitmapGreyscaler.ic_cheers, "beer,cheers,drink,wine", " is saying cheers.",
                false));


        // The terms here are synonyms for being finished; the taskdone entry uses its own
        // multi-word keyword instead of sharing these.
        this.phrases.add(new QuickPhrase(
                "closed",
                "Closed",
                BitmapGreyscaler.ic_closed, "closed,done,complete,over", " has closed.",
                false));


        this.phrases.add(new QuickPhrase(
                "coffee",
                "Coffee",
                BitmapGreyscaler.ic_coffee, "coffee", " is going for coffee.",
                false));
        this.phrases.add(new QuickPhrase(
                "cute",
                "Cute",
                BitmapGreyscaler.ic_cute,"cute,good,nice,beauty"," is saying cute.",
                false));


        // The going-to-lunch entry reuses this same meal keyword string, so both entries carry
        // identical keywords.
        this.phrases.add(new QuickPhrase(
                "eating",
                "Eating",
                BitmapGreyscaler.ic_eating, "eating,having,lunch,dinner", " is eating.",
                false));


        this.phrases.add(new QuickPhrase(
                "fine",
                "Fine",
                BitmapGreyscaler.ic_fine, "fine,good,okay,ok", " is saying fine.",
                false));


        this.phrases.add(new QuickPhrase(
                "goingtolunch",
                "Going to lunch",
                BitmapGreyscaler.ic_goingtolunch, "eating,having,lunch,dinner", " is going to lunch",
                false));


        // Each of the four greeting entries joins a time-of-day term with "wish" and "hi", so the
        // term "hi" also appears in the keywords of the plain hi entry.
        this.phrases.add(new QuickPhrase(
                "goodafternoon",
                "Good Afternoon",
                BitmapGreyscaler.ic_goodafternoon, "afternoon,wish,hi", " is wishing good afternoon.",
                false));


        this.phrases.add(new QuickPhrase(
                "goodevening",
                "Good Evening",
                BitmapGreyscaler.ic_goodevening, "evening,wish,hi", " is wishing good evening.",
                false));


        this.phrases.add(new QuickPhrase(
                "goodmorning",
                "Good Morning",
                BitmapGreyscaler.ic_goodmorning, "morning,wish,hi", " is wishing good morning.",
                false));


        this.phrases.add(new QuickPhrase(
                "goodnight",
                "Good Night",
                BitmapGreyscaler.ic_goodnight, "night,wish,hi", " is wishing good night.",
                false));


        // The term "good" appears in the keywords of many entries (cute, fine, goodwork, great,
        // welldone, wonderfull), so it is the most widely shared keyword in this list.
        this.phrases.add(new QuickPhrase(
                "goodwork",
                "Good Work",
                BitmapGreyscaler.ic_goodwork, "work,praise,good", " is praising you good work.",
                false));

        this.phrases.add(new QuickPhrase(
                "great",
                "Great",
                BitmapGreyscaler.ic_great,"great,praise,good"," is saying great.",
                false));


        this.phrases.add(new QuickPhrase(
                "hi",
                "Hi",
                BitmapGreyscaler.ic_hi, "hi", " is saying hi.",
                false));


        this.phrases.add(new QuickPhrase(
                "how",
                "How",
                BitmapGreyscaler.ic_how, "how", " is asking how.",
                false));


        // Keyword strings are not limited to single words: this one is a whole question with
        // spaces, and the next two end with a question mark.
        this.phrases.add(new QuickPhrase(
                "howareyou",
                "How are you?",
                BitmapGreyscaler.ic_howareyou, "how are you", " is asking, how are you?",
                false));


        this.phrases.add(new QuickPhrase(
                "howisprogress",
                "How is progress?",
                BitmapGreyscaler.ic_howisprogress, "how is progress?", " is asking your progress?",
                false));


        this.phrases.add(new QuickPhrase(
                "istaskcompleted",
                "Is task completed?",
                BitmapGreyscaler.ic_istaskcompleted, "status,task,progress?", " is asking your task status?",
                false));


        this.phrases.add(new QuickPhrase(
                "kiss",
                "Kiss",
                BitmapGreyscaler.ic_kiss, "kiss", " is sending kiss.",
                false));


        this.phrases.add(new QuickPhrase(
                "leaving",
                "Leaving",
                BitmapGreyscaler.ic_leaving, "leaving", " is leaving.",
                false));


        this.phrases.add(new QuickPhrase(
                "lol",
                "Lol",
                BitmapGreyscaler.ic_lol, "lol", " is saying LOL.",
                false));


        this.phrases.add(new QuickPhrase(
                "love",
                "Love",
                BitmapGreyscaler.ic_love,"love", " is sending love.",
                false));


        // This is a second entry titled Love with the same keywords and text as love; only the key
        // and the icon differ, so the key is the field that tells them apart.
        this.phrases.add(new QuickPhrase(
                "love1",
                "Love",
                BitmapGreyscaler.ic_love1, "love", " is sending love.",
                false));


        this.phrases.add(new QuickPhrase(
                "more",
                "More",
                BitmapGreyscaler.ic_more, "more", "is asking more.",
                false));


        this.phrases.add(new QuickPhrase(
                "myangle",
                "My Angle",
                BitmapGreyscaler.ic_myangle, "angle", " is saying you angle.",
                false));


        this.phrases.add(new QuickPhrase(
                "no",
                "No",
                BitmapGreyscaler.ic_no, "no", " is saying no.",
                false));


        this.phrases.add(new QuickPhrase(
                "ok",
                "Ok",
                BitmapGreyscaler.ic_ok, "ok", " is saying ok.",
                false));


        this.phrases.add(new QuickPhrase(
                "open",
                "Open",
                BitmapGreyscaler.ic_open, "open", " sent open.",
                false));


        this.phrases.add(new QuickPhrase(
                "please",
                "Please",
                BitmapGreyscaler.ic_please, "please,request", " is requesting you.",
                false));


        this.phrases.add(new QuickPhrase(
                "smile",
                "Smile",
                BitmapGreyscaler.ic_smile, "smile,happy", " sent smile.",
                false));


        this.phrases.add(new QuickPhrase(
                "sorry",
                "Sorry",
                BitmapGreyscaler.ic_sorry, "sorry,mistake,fault", " is saying sorry.",
                false));


        // The keyword is a two-word phrase with no comma, so it stays a single term.
        this.phrases.add(new QuickPhrase(
                "taskdone",
                "Task Done",
                BitmapGreyscaler.ic_taskdone, "task done", " has completed task.",
                false));


        this.phrases.add(new QuickPhrase(
                "tea",
                "Tea",
                BitmapGreyscaler.ic_tea, "tea", " is taking tea break.",
                false));


        this.phrases.add(new QuickPhrase(
                "thankyou",
                "Thank you",
                BitmapGreyscaler.ic_thankyou, "thank you", "is thanking you.",
                false));


        // wonderfull reuses "well done,good" from this entry and adds its own word in front, and
        // both entries have the same text.
        this.phrases.add(new QuickPhrase(
                "welldone",
                "Well done",
                BitmapGreyscaler.ic_welldone, "well done,good", " is praising you.",
                false));


        this.phrases.add(new QuickPhrase(
                "what",
                "What",
                BitmapGreyscaler.ic_what, "what", " is asking what.",
                false));


        this.phrases.add(new QuickPhrase(
                "when",
                "when",
                BitmapGreyscaler.ic_when, "when", " is asking when.",
                false));


        this.phrases.add(new QuickPhrase(
                "why",
                "Why",
                BitmapGreyscaler.ic_why, "why", " is asking why.",
                false));


        // The term "wine" also appears in the shared beer and cheers keyword string.
        this.phrases.add(new QuickPhrase(
                "wine",
                "Wine",
                BitmapGreyscaler.ic_wine, "wine", " is offering wine.",
                false));

        this.phrases.add(new QuickPhrase(
                "wonderfull",
                "Wonderfull",
                BitmapGreyscaler.ic_wonderfull, "wonderfull,well done,good", " is praising you.",
                false));
        this.phrases.add(new QuickPhrase(
                "workstarted",
                "Work Started",
                BitmapGreyscaler.ic_workstarted, "work started", " has started work.",
                false));
        // This is the last entry, so yes is always at the end of the list.
        this.phrases.add(new QuickPhrase(
                "yes",
                "Yes",
                BitmapGreyscaler.ic_yes, "yes", " is saying yes.",
                false));
        // The returned reference is the cached list itself, not a copy, so changes made through it
        // stay in place for the next call.
        return this.phrases;
    }
}
