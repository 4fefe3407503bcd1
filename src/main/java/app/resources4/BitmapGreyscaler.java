package app.resources4;

import com.synetra.R;

/**
 * Resource ids: the quick phrases' pictures.
 */
public final class BitmapGreyscaler {
    public static final int ic_angry = R.drawable.phrase_angry;
    public static final int ic_beer = R.drawable.phrase_beer;
    public static final int ic_break = R.drawable.phrase_break;
    public static final int ic_busy = R.drawable.phrase_busy;
    public static final int ic_bye = R.drawable.phrase_bye;
    public static final int ic_cheers = R.drawable.phrase_cheers;
    public static final int ic_closed = R.drawable.phrase_closed;
    public static final int ic_coffee = R.drawable.phrase_coffee;
    public static final int ic_cute = R.drawable.phrase_cute;
    public static final int ic_eating = R.drawable.phrase_eating;
    public static final int ic_fine = R.drawable.phrase_fine;
    public static final int ic_goingtolunch = R.drawable.phrase_goingtolunch;
    public static final int ic_goodafternoon = R.drawable.phrase_goodafternoon;
    public static final int ic_goodevening = R.drawable.phrase_goodevening;
    public static final int ic_goodmorning = R.drawable.phrase_goodmorning;
    public static final int ic_goodnight = R.drawable.phrase_goodnight;
    public static final int ic_goodwork = R.drawable.phrase_goodwork;
    public static final int ic_great = R.drawable.phrase_great;
    public static final int ic_hi = R.drawable.phrase_hi;
    public static final int ic_how = R.drawable.phrase_how;
    public static final int ic_howareyou = R.drawable.phrase_howareyou;
    public static final int ic_howisprogress = R.drawable.phrase_howisprogress;
    public static final int ic_istaskcompleted = R.drawable.phrase_istaskcompleted;
    public static final int ic_kiss = R.drawable.phrase_kiss;
    public static final int ic_leaving = R.drawable.phrase_leaving;
    public static final int ic_lol = R.drawable.phrase_lol;
    public static final int ic_love = R.drawable.phrase_love;
    public static final int ic_love1 = R.drawable.phrase_love1;
    public static final int ic_more = R.drawable.phrase_more;
    public static final int ic_myangle = R.drawable.phrase_myangle;
    public static final int ic_no = R.drawable.phrase_no;
    public static final int ic_ok = R.drawable.phrase_ok;
    public static final int ic_open = R.drawable.phrase_open;
    public static final int ic_please = R.drawable.phrase_please;
    public static final int ic_smile = R.drawable.phrase_smile;
    public static final int ic_sorry = R.drawable.phrase_sorry;
    public static final int ic_taskdone = R.drawable.phrase_taskdone;
    public static final int ic_tea = R.drawable.phrase_tea;
    public static final int ic_thankyou = R.drawable.phrase_thankyou;
    public static final int ic_welldone = R.drawable.phrase_welldone;
    public static final int ic_what = R.drawable.phrase_what;
    public static final int ic_when = R.drawable.phrase_when;
    public static final int ic_why = R.drawable.phrase_why;
    public static final int ic_wine = R.drawable.phrase_wine;
    public static final int ic_wonderfull = R.drawable.phrase_wonderfull;
    public static final int ic_workstarted = R.drawable.phrase_workstarted;
    public static final int ic_yes = R.drawable.phrase_yes;
}
