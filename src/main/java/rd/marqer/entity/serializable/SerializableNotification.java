/*
 * A plain holder for a notification's user, object, title and text, Serializable so it can go into
 * a Bundle or Intent as one value; the ids are 0 and the texts null until set.
 */
package rd.marqer.entity.serializable;

import java.io.Serializable;

// What a reminder's alarm shows: the object's title and the reminder's text
public class SerializableNotification implements Serializable {

    private int userId;
    private int objectId;
    private String title;
    private String content;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getObjectId() {
        return objectId;
    }

    public void setObjectId(int objectId) {
        this.objectId = objectId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
