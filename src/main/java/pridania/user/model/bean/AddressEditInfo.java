/*
 * Adds an edit flag to the inherited address fields; the flag is false until set.
 */
package pridania.user.model.bean;

public class AddressEditInfo extends AddressInfo {
    boolean edit;

    public boolean isEdit() {
        return edit;
    }

    public void setEdit(boolean edit) {
        this.edit = edit;
    }
}
