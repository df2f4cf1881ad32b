/*
 * Contract for phone-and-code login plus a check for a stored login.
 */
package pridania.user.presenter;

public interface LoginPresenter extends BasePresenter {
    void login(String phone, String code);

    boolean checkLogin();

}
