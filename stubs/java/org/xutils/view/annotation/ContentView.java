// Working replacement for xUtils3's @ContentView annotation, written for this app (stubs/).
package org.xutils.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 布局 id：Activity 由 x.view().inject(activity) 调用 setContentView，Fragment 由 inject(fragment, inflater, container) 填充
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ContentView {
    int value();
}
