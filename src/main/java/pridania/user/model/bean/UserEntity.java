/*
 * Logged-in user mapped by xUtils to a table named user, with one column per field. Being
 * Serializable, it can also be passed whole between components. user_id is the key, and the
 * database never assigns it.
 */
package pridania.user.model.bean;

import java.io.Serializable;
import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 登录用户。
 */
@Table(name = "user")
public class UserEntity implements Serializable {

    /**
     * autoGen = false means the id must be set before saving. An unset id is stored as 0, and
     * saving two objects with the same user_id targets the same row.
     */
    @Column(name = "user_id", isId = true, autoGen = false)
    private int user_id;
    @Column(name = "token")
    private String token;
    @Column(name = "nickname")
    private String nickname;
    @Column(name = "tel")
    private String tel;
    @Column(name = "image_url")
    private String image_url;
    @Column(name = "wx_openid")
    private String wx_openid;

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getWx_openid() {
        return wx_openid;
    }

    public void setWx_openid(String wx_openid) {
        this.wx_openid = wx_openid;
    }
}
