/*
 * Extends the login contract with a request to send a verification code to a phone.
 */
package pridania.user.presenter;

public interface LoginRegisterPresenter extends LoginPresenter {

    void getCode(String phone);
}
