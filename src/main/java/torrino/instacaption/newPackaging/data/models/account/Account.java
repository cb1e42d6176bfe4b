/*
 * Mutable holder for one account's identifiers, name, password, session and CSRF strings, API
 * token, profile image and coin balance. It is filled and read through plain getters and setters
 * with no checks.
 */
package torrino.instacaption.newPackaging.data.models.account;

public class Account {
    /**
     * Every string starts null until its setter runs, and setters accept null, so readers must
     * handle null for any field never assigned.
     */
    private String pk,
            username,
            fullname,
            password,
            sessionid,
            csrftoken,
            api_token,
            profile_image;
    /**
     * Starts at 0 until setCoins_count is called; the setter accepts any int, including negatives.
     */
    private int coins_count;

    public String getApi_token() {
        return api_token;
    }

    public int getCoins_count() {
        return coins_count;
    }

    public String getCsrftoken() {
        return csrftoken;
    }

    public String getFullname() {
        return fullname;
    }

    public String getPassword() {
        return password;
    }

    public String getPk() {
        return pk;
    }

    public String getProfile_image() {
        return profile_image;
    }

    public String getSessionid() {
        return sessionid;
    }

    public String getUsername() {
        return username;
    }

    public void setApi_token(String api_token) {
        this.api_token = api_token;
    }

    public void setCoins_count(int coins_count) {
        this.coins_count = coins_count;
    }

    public void setCsrftoken(String csrftoken) {
        this.csrftoken = csrftoken;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPk(String pk) {
        this.pk = pk;
    }

    public void setProfile_image(String profile_image) {
        this.profile_image = profile_image;
    }

    public void setSessionid(String sessionid) {
        this.sessionid = sessionid;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
