/*
 * Mutable holder for an account's name, email, avatar URL, token and active flag, filled through
 * setters; each field stays null, or false for the flag, until its setter is called.
 */
package app.account;

public class Account {

    private String name;
    private String email;
    private String token;
    private String avatarUrl;
    /**
     * Defaults to false, so a new Account reads as inactive until setActive(true) is called.
     */
    private boolean active;

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public boolean isActive() {
        return active;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }
}
