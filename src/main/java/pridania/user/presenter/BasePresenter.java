/*
 * Contract of two argument-free callbacks, one for success and one for failure.
 */
package pridania.user.presenter;

public interface BasePresenter {
    public void onSuccess();
    public void onFail();



}
