/*
 * Holds two lists of cancel-reason texts, one for orders still pending and one for orders being
 * taken. Each getter wraps them in selectable CancelReason items.
 */
package pridania.user.model.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OrderCancelReasonEntity implements Serializable {


    private List<String> pending;
    private List<String> taking;

    /**
     * The same list instances are reused, so any list handed out earlier is rebuilt in place by
     * the next getter call.
     */
    private List<CancelReason> pendingReason = new ArrayList<>();
    private List<CancelReason> takingReason = new ArrayList<>();


    public List<String> getPending() {
        return pending;
    }

    public void setPending(List<String> pending) {
        this.pending = pending;
    }

    public List<String> getTaking() {
        return taking;
    }

    public void setTaking(List<String> taking) {
        this.taking = taking;
    }

    /**
     * Clears and refills pendingReason with new CancelReason objects, so selections made on items
     * from an earlier call are lost. pending must be set, because a null list makes the for-each
     * throw NullPointerException.
     */
    public List<CancelReason> getPendingReason() {
        pendingReason.clear();
        for (String str:pending
             ) {
            CancelReason reason = new CancelReason();
            reason.setReason(str);
            pendingReason.add(reason);
        }
        return pendingReason;
    }

    /**
     * Works like getPendingReason but on taking. It needs a non-null taking list, and each call
     * resets every selection.
     */
    public List<CancelReason> getTakingReason() {
        takingReason.clear();
        for (String str:taking
                ) {
            CancelReason reason = new CancelReason();
            reason.setReason(str);
            takingReason.add(reason);
        }
        return takingReason;
    }



    /**
     * Pairs one reason text with a selection flag, which starts false.
     */
    public static class CancelReason {
        private String reason;
        private boolean isSelected;


        public String getReason() {
            return reason;
        }

        public void setReason(String reason) {
            this.reason = reason;
        }

        public boolean isSelected() {
            return isSelected;
        }

        public void setSelected(boolean selected) {
            isSelected = selected;
        }
    }
}
