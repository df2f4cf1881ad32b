/*
 * Wraps the home banner list in rowList, where each RowListBean holds an image, a link url, a
 * title, content and a numeric row id. Both classes are Serializable, so the whole list can be
 * passed between screens.
 */
package pridania.user.model.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 首页轮播广告。
 */
public class AdvertEntity implements Serializable {

    /**
     * getRowList returns null, not an empty list, until setRowList is called.
     */
    private List<RowListBean> rowList;

    public List<RowListBean> getRowList() {
        return rowList;
    }

    public void setRowList(List<RowListBean> rowList) {
        this.rowList = rowList;
    }

    public static class RowListBean implements Serializable {

        private String img;
        private String url;
        private String title;
        private String content;
        /**
         * rowId is an int, so an unset value reads as 0.
         */
        private int rowId;

        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public int getRowId() {
            return rowId;
        }

        public void setRowId(int rowId) {
            this.rowId = rowId;
        }
    }
}
