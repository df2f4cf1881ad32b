/*
 * Serializable carrier for a WeChat OAuth response: an error code, an error message and an openid.
 */
package pridania.user.model.bean;

import java.io.Serializable;

/**
 * 微信 OAuth2 access_token 接口的返回。
 */
public class WXResponseInfo implements Serializable {

    /**
     * An int, so if the response omits this field it stays 0. A missing code therefore reads the
     * same as a zero code.
     */
    private int errcode;
    private String errmsg;
    private String openid;

    public int getErrcode() {
        return errcode;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }
}
