/*
 * Plain holder for the signed-in user's id, email, name and image URL plus an authenticated flag;
 * callers fill it through the setters and read it through the getters.
 */
package rfh.sa.yoviajo.model;

/**
 * The signed-in user as the login preferences hold it. Not authenticated until
 * setIsAuthenticated(true).
 */
public class AuthenticationData {
    /**
     * The string fields start empty rather than null, so a caller reading a field that was never
     * set gets an empty string.
     */
    private String userId = "";
    private String userEmail = "";
    private String userName = "";
    private String userImageUrl = "";
    /**
     * A Java boolean field starts as false, so a fresh instance reports not authenticated.
     */
    private boolean isAuthenticated;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserImageUrl() {
        return userImageUrl;
    }

    public void setUserImageUrl(String userImageUrl) {
        this.userImageUrl = userImageUrl;
    }

    public boolean isAuthenticated() {
        return isAuthenticated;
    }

    public void setIsAuthenticated(boolean isAuthenticated) {
        this.isAuthenticated = isAuthenticated;
    }
}
