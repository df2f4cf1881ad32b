/*
 * Sends a feedback submission (contact details plus text) through a FeedbackModel built once per
 * presenter, and turns the asynchronous result into a success or failure call on the FeedbackView.
 */
package pridania.user.presenter;

import pridania.user.model.FeedbackModel;
import pridania.user.model.bean.HttpResponseBean;
import pridania.user.utils.http.HttpRequestCallBack;
import pridania.user.view.FeedbackView;

public class FeedbackPresenterImpl {

    private FeedbackView feedbackView;
    private FeedbackModel feedbackModel;

    public FeedbackPresenterImpl(FeedbackView view) {
        this.feedbackView = view;
        feedbackModel = new FeedbackModel();
    }

    public void feedback(String contactWay, String content) {
        feedbackModel.feedback(contactWay, content, new HttpRequestCallBack() {
            @Override
            public void requestSuccess(HttpResponseBean responseBean) {
                feedbackView.feedbackSuccess();
            }

            @Override
            public void requestFail(int code, String msg, HttpResponseBean responseBean) {
                // The failure message is read from the response bean and not from the msg
                // argument, so this path relies on the callback passing a non-null bean.
                feedbackView.feedbackFail(responseBean.getMsg());

            }
        });
    }
}
