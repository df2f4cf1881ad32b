/*
 * Contract for creating a shipping order from an OrderShipEntity.
 */
package pridania.user.presenter;

import pridania.user.model.bean.OrderShipEntity;

public interface OrderPresenter {

    void ShipOrderCreate(OrderShipEntity shipEntity);
}
