// Working replacement for xUtils3's @Column annotation, written for this app (stubs/).
package org.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 列名；isId 为主键，autoGen 为自增主键（只对主键有效），property 为追加在列定义后的约束（如 "NOT NULL"）
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
    String name();

    String property() default "";

    boolean isId() default false;

    boolean autoGen() default true;
}
