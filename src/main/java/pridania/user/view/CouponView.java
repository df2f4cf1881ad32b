/*
 * Coupon query result: untyped data on success, message and code on failure.
 */
package pridania.user.view;

public interface CouponView {

    void getCouponSuccess(Object data);
    void getCouponFail(String message, int code);

}
