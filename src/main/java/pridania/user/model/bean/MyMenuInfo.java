/*
 * Pairs a drawable resource id with a menu label; it is not Serializable, so it cannot be put in
 * an Intent as a Serializable extra.
 */
package pridania.user.model.bean;

/**
 * 菜单项：id 为图标的 drawable 资源 id（0 不显示图标）。
 */
public class MyMenuInfo {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
