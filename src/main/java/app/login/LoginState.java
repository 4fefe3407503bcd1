/*
 * Serializable snapshot of login settings: saved PIN and email lists, a Dimensions profile, a
 * mode, a remember flag, and timeout and attempts values that have getters but no setters here.
 */
package app.login;

import java.io.Serializable;
import java.util.ArrayList;

public class LoginState implements Serializable {
    private ArrayList<String> savedPins;
    private ArrayList<String> savedEmails;
    private Dimensions profile;
    /**
     * mode starts at 0, and timeout and attempts also start at 0.
     */
    private int mode=0,timeout,attempts;
    private boolean remember;

    public ArrayList<String> getSavedEmails() {
        return savedEmails;
    }

    public Dimensions getProfile() {
        return profile;
    }

    public int getMode() {
        return mode;
    }

    public int getTimeout() {
        return timeout;
    }

    public int getAttempts() {
        return attempts;
    }

    public ArrayList<String> getSavedPins() {
        return savedPins;
    }

    public boolean isRemember() {
        return remember;
    }

    public void setSavedEmails(ArrayList<String> savedEmails) {
        this.savedEmails = savedEmails;
    }

    public void setRemember(boolean remember) {
        this.remember = remember;
    }

    public void setProfile(Dimensions profile) {
        this.profile = profile;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Writes the same mode field as setMode, so getMode returns whichever of the two was called
     * last.
     */
    public void setType(int type) {
        this.mode = type;
    }

    public void setSavedPins(ArrayList<String> savedPins) {
        this.savedPins = savedPins;
    }
}
