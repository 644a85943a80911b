/*
 * Holds one ObjectsDetail behind a Serializable type, so it can be passed where a Serializable
 * value is required; getObject returns the same reference given to the constructor.
 */
package rd.marqer.entity.serializable;

import java.io.Serializable;

import rd.marqer.entity.ObjectsDetail;

public class SerializableObjectDetail implements Serializable {

    private final ObjectsDetail objectsDetail;

    public SerializableObjectDetail(ObjectsDetail objectsDetail) {
        this.objectsDetail = objectsDetail;
    }

    public ObjectsDetail getObject() {
        return this.objectsDetail;
    }
}
