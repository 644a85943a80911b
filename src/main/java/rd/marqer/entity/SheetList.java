/*
 * Holds one sheet's id, name, element counts and download link as read from JSON, with uppercase
 * field names that match its keys; int fields stay 0 when a key is absent.
 */
package rd.marqer.entity;

public class SheetList {

    private int ID;
    private String NAME;
    private int CNT_ACTIVE_ELEMENT;
    private int ELEMENT_CNT;
    private String DOWNLOAD_LINK;

    public int getId() {
        return ID;
    }

    public String getName() {
        return NAME;
    }

    public int getElementCnt() {
        return ELEMENT_CNT;
    }

    /**
     * The count SheetListArrayAdapter shows next to each sheet name.
     */
    public int getCntActiveElement() {
        return CNT_ACTIVE_ELEMENT;
    }

    public String getDownloadLink() {
        return DOWNLOAD_LINK;
    }
}
