/*
 * Serializable, mutable record of an object's state entry with uppercase field names matching its
 * JSON keys. It can be filled by deserialization or built and changed through its setters, and is
 * carried inside ObjectsDetail both as the latest state and in the STATES list.
 */
package rd.marqer.entity;

import java.io.Serializable;

public class State implements Serializable{
    private int ID;
    private int USER_ID;
    private int OBJECT_ID;
    private String STATE;
    private String NOTE;
    private boolean IS_ACTIVE;
    private String DATE_CREATED;
    private String DATE_UPDATED;

    public int getId() {
        return ID;
    }

    public void setId(int ID) {
        this.ID = ID;
    }

    public int getUserId() {
        return USER_ID;
    }

    public void setUserId(int USER_ID) {
        this.USER_ID = USER_ID;
    }

    public int getObjectId() {
        return OBJECT_ID;
    }

    public void setObjectId(int OBJECT_ID) {
        this.OBJECT_ID = OBJECT_ID;
    }

    /**
     * RecyclerViewAdapter shows this text as the row's state name.
     */
    public String getState() {
        return STATE;
    }

    public void setState(String STATE) {
        this.STATE = STATE;
    }

    public String getNote() {
        return NOTE;
    }

    public void setNote(String NOTE) {
        this.NOTE = NOTE;
    }

    /**
     * A missing JSON key leaves this false.
     */
    public boolean getIsActive() {
        return IS_ACTIVE;
    }

    public void setIsActive(boolean IS_ACTIVE) {
        this.IS_ACTIVE = IS_ACTIVE;
    }

    public String getDateCreated() {
        return DATE_CREATED;
    }

    public void setDateCreated(String DATE_CREATED) {
        this.DATE_CREATED = DATE_CREATED;
    }

    public String getDateUpdated() {
        return DATE_UPDATED;
    }

    public void setDateUpdated(String DATE_UPDATED) {
        this.DATE_UPDATED = DATE_UPDATED;
    }

}
