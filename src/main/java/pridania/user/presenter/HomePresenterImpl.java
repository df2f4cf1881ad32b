/*
 * Loads banner adverts for the home screen. An AdvertModel is created on the first request and
 * reused afterwards. The JSON data in a successful response is parsed into an AdvertEntity with
 * the shared Gson instance. Either the entity or the failure code and message go to the HomeView.
 */
package pridania.user.presenter;

import pridania.user.model.AdvertModel;
import pridania.user.model.bean.AdvertEntity;
import pridania.user.model.bean.HttpResponseBean;
import pridania.user.utils.http.GsonUtils;
import pridania.user.utils.http.HttpRequestCallBack;
import pridania.user.view.HomeView;

public class HomePresenterImpl {

    private HomeView homeView;
    private String TAG = "获取活动操作";
    private AdvertModel advertModel;

    public HomePresenterImpl(HomeView view) {
        this.homeView = view;
    }


    public void getBannerAdvert() {
        // The model is built on first use rather than in the constructor, so a presenter that
        // never requests adverts never creates one, and later calls reuse this same instance.
        if (advertModel == null) advertModel = new AdvertModel();
        advertModel.getBannerAdvert(new HttpRequestCallBack() {
            @Override
            public void requestSuccess(HttpResponseBean responseBean) {
                // getDataString returns the data part of the response as JSON text, which Gson
                // converts into one AdvertEntity before the view is told.
                AdvertEntity advertEntity = GsonUtils.getInstance().fromJson(responseBean.getDataString(), AdvertEntity.class);
                homeView.getBannerAdvertSuccess(advertEntity);
            }

            @Override
            public void requestFail(int code, String msg, HttpResponseBean responseBean) {
                // Code and message come from the response bean, not from the code and msg
                // arguments of the callback.
                homeView.getBannerAdvertFail(responseBean.getCode(), responseBean.getMsg());
            }
        });
    }

    public void getAdvertInfo(int advert_id) {
        if (advertModel == null) advertModel = new AdvertModel();
        advertModel.getBannerAdvert(new HttpRequestCallBack() {
            @Override
            public void requestSuccess(HttpResponseBean responseBean) {

            }

            @Override
            public void requestFail(int code, String msg, HttpResponseBean responseBean) {

            }
        });
    }
}
