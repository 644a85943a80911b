/*
 * Describes one tracked object as read from JSON, including its state history and its latest
 * state, location and reminder. Uppercase fields match JSON keys by name, while the three
 * camelCase fields get their keys from @SerializedName. Being Serializable lets it travel inside
 * an Intent together with the nested State and Location.
 */
package rd.marqer.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import rd.marqer.entity.serializable.SerializableReminder;

public class ObjectsDetail implements Serializable{

    private String ID;
    private String NAME;
    private String CODE;
    private Object DETAIL_PICTURE;
    private Integer PREVIEW_PICTURE;
    private String QR_CODE_FILE;
    private String LAST_MODIFY_DATE;
    private String DETAIL_PICTURE_S;
    private List<State> STATES;

    @SerializedName(value = "LAST_STATE")
    @Expose
    private State lastState;

    public String getId() {
        return ID;
    }

    public String getName() {
        return NAME;
    }

    public String getCode() {
        return CODE;
    }

    public String getQrCodeFile() {
        return QR_CODE_FILE;
    }

    public String getLastModifyDate() {
        return LAST_MODIFY_DATE;
    }

    public void setName(String NAME) {
        this.NAME = NAME;
    }

    /**
     * Returns the full STATES list, while getLastState returns the single separate latest entry.
     */
    public List<State> getState() {
        return STATES;
    }

    @SerializedName(value = "LAST_LOCATION")
    @Expose
    private Location lastLocation;

    @SerializedName(value = "LAST_REMINDER")
    @Expose
    private SerializableReminder lastReminder;

    public Location getLastLocation() {
        return lastLocation;
    }

    public State getLastState() {
        return lastState;
    }

    /**
     * Returns the DETAIL_PICTURE_S string, not DETAIL_PICTURE or PREVIEW_PICTURE.
     */
    public String getImage() {
        return DETAIL_PICTURE_S;
    }

    public void setLastState(State state) {
       this.lastState = state;
    }

    public SerializableReminder getLastReminder() {
        return lastReminder;
    }
    public void setLastReminder(SerializableReminder reminder) {
        this.lastReminder = reminder;
    }

}
