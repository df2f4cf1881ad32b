/*
 * Feedback submission result; the failure carries only a message, with no code.
 */
package pridania.user.view;

public interface FeedbackView {

    void feedbackSuccess();
    void feedbackFail(String message);
}
