/*
 * Contract whose single method starts fetching address area data.
 */
package pridania.user.presenter;

public interface AddressAreaPresenter {
    public void getAddressArea();
}
