/*
 * Results of logging in and sending a code; failures take code first, then message.
 */
package pridania.user.view;

/**
 * 登录接口类
 */
public interface LoginRegisterView {

    void loginSuccess();
    void loginFail(int code, String message);
    void sendCodeSuccess();
    void sendCodeFail(int code, String message);


}
