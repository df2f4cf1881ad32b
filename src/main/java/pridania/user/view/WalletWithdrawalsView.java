/*
 * Withdrawal result; the failure takes code first, then message.
 */
package pridania.user.view;

public interface WalletWithdrawalsView {
    void withdrawSuccess();
    void withdrawFail(int code, String message);
}
