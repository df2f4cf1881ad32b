/*
 * Holds one message-center entry as three strings, the title, add time and content, kept as
 * received with no date parsing. It is Serializable, so it can be passed between screens.
 */
package pridania.user.model.bean;

import java.io.Serializable;

/**
 * 消息中心的一条消息。
 */
public class MessageEntity implements Serializable {

    private String title;
    private String addtime;
    private String content;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
