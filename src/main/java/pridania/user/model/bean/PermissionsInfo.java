/*
 * Mutable row for a permission settings list, pairing a display name and an int resource id with a
 * granted flag and the permission string.
 */
package pridania.user.model.bean;

/**
 * 权限设置列表的一项。
 */
public class PermissionsInfo {

    private String name;
    private int resId;
    /**
     * A stored value only. Nothing in this class checks it against the system, so a caller must
     * set it after checking the permission.
     */
    private boolean status; // 是否已授权
    private String permission;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getPermission() {
        return permission;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }
}
