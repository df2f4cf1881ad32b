/*
 * OAuth login trigger and its result; the failure carries one error string.
 */
package pridania.user.view;

public interface LoginOAuthView {

    void loginOAuth();

    void loginOAuthSuccess();

    void loginOAuthFail(String error);
}
