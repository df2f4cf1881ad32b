/*
 * Serializable update-check result that holds an int status code, a text for the user and a
 * download address, with plain accessors.
 */
package pridania.user.model.bean;

import java.io.Serializable;

/**
 * 版本更新信息。
 */
public class PridaniaUpdateInfo implements Serializable {

    private int status; // 0 无更新，1 可选更新，2 强制更新
    private String content;
    /**
     * Stored exactly as given, with no check that it is present or well formed. A caller must test
     * it before using it to start a download.
     */
    private String downloadUrl;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
}
