/*
 * Serializable record of a place whose uppercase field names match its JSON keys, so Gson fills it
 * directly; it has only getters.
 */
package rd.marqer.entity;

import java.io.Serializable;

public class Location implements Serializable {
    private int ID;
    private String NAME;
    private boolean ACTIVE;
    private int USER_ID;
    private String DATE_UPDATE;

    public int getId() {
        return ID;
    }

    public String getName() {
        return NAME;
    }

    public boolean getActive() {
        return ACTIVE;
    }

    public int getUserId() {
        return USER_ID;
    }

    public String getDateUpdate() {
        return DATE_UPDATE;
    }
}
