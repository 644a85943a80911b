/*
 * Holds the logged-in user's profile, token and permission flags as read from JSON. Uppercase
 * fields match JSON keys by name, and canUploadPhoto is mapped from CAN_UPLOAD_PHOTO by
 * annotation; it is the only field with a setter.
 */
package rd.marqer.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserDetails {
    private int ID;
    private String LOGIN;
    private String NAME;
    private String EMAIL;
    private String LAST_NAME;
    /**
     * The JWT string returned with the user details, read through getJwt.
     */
    private String JWT;
    private boolean IS_MANAGER;

    @SerializedName(value = "CAN_UPLOAD_PHOTO")
    @Expose
    private boolean canUploadPhoto;

    public int getId() {
        return ID;
    }

    public String getLogin() {
        return LOGIN;
    }

    public String getName() {
        return NAME;
    }

    public String getEmail() {
        return EMAIL;
    }

    public String getLastName() {
        return LAST_NAME;
    }

    public String getJwt() {
        return JWT;
    }

    public boolean getIsManager() {
        return IS_MANAGER;
    }

    /**
     * Is false whenever CAN_UPLOAD_PHOTO is absent, since a boolean field defaults to false.
     */
    public boolean isCanUploadPhoto() {
        return canUploadPhoto;
    }

    public void setCanUploadPhoto(boolean canUploadPhoto) {
        this.canUploadPhoto = canUploadPhoto;
    }
}
