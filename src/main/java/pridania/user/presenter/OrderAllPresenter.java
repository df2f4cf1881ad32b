/*
 * Contract for loading one page of the user's orders.
 */
package pridania.user.presenter;

public interface OrderAllPresenter extends BasePresenter {
    void getAllOrder(int page);
}
