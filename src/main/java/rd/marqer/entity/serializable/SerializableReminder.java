/*
 * Read-only reminder data: nothing here sets the capitalised fields, so deserialization fills them
 * under those names; the flags default to false, and the dates, kept as strings, to null.
 */
package rd.marqer.entity.serializable;

import java.io.Serializable;

// An object's reminder, as the server sends it (LAST_REMINDER, insertReminder's answer)
public class SerializableReminder implements Serializable {

    private String NAME;
    private String DATE_START;
    private String DATE_END;
    private boolean ACTIVE;
    private boolean DELETED;

    public String getName() {
        return NAME;
    }

    public String getDateStart() {
        return DATE_START;
    }

    public String getDateEnd() {
        return DATE_END;
    }

    public boolean isActive() {
        return ACTIVE;
    }

    public boolean isDeleted() {
        return DELETED;
    }
}
