// Working replacement for xUtils3's @ViewInject annotation, written for this app (stubs/).
package org.xutils.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 控件 id：注入时用 findViewById(value) 给字段赋值，找不到的 id 字段保持 null
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
    int value();
}
