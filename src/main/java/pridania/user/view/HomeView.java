/*
 * Banner advert result; the failure takes code first, then message.
 */
package pridania.user.view;

import pridania.user.model.bean.AdvertEntity;

public interface HomeView {
    void getBannerAdvertSuccess(AdvertEntity data);
    void getBannerAdvertFail(int code, String message);
}
