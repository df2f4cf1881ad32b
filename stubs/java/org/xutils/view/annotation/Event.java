// Working replacement for xUtils3's @Event annotation (click listeners only), written for this app (stubs/).
package org.xutils.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 把方法 m(View) 绑定为这些 id 的点击事件（View.OnClickListener）
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Event {
    int[] value();
}
