// Working replacement for xUtils3's ViewInjector (@ContentView, @ViewInject, @Event clicks), written for this app (stubs/).
package org.xutils;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 注解注入：布局、控件字段、点击事件。本类及父类（到 android./java. 开头的类为止）的注解都处理
 */
public class ViewInjector {

    /**
     * Activity：有 @ContentView 就 setContentView，然后注入字段和事件
     */
    public void inject(final Activity activity) {
        ContentView contentView = findContentView(activity.getClass());
        if (contentView != null) {
            activity.setContentView(contentView.value());
        }
        injectObject(activity, new Finder() {
            @Override
            public View findViewById(int id) {
                return activity.findViewById(id);
            }
        });
    }

    /**
     * Fragment：按 @ContentView 填充布局（不附加到 container），注入后返回该布局
     */
    public View inject(Object fragment, LayoutInflater inflater, ViewGroup container) {
        ContentView contentView = findContentView(fragment.getClass());
        if (contentView == null) {
            return null;
        }
        final View view = inflater.inflate(contentView.value(), container, false);
        injectObject(fragment, new Finder() {
            @Override
            public View findViewById(int id) {
                return view.findViewById(id);
            }
        });
        return view;
    }

    private interface Finder {
        View findViewById(int id);
    }

    private static boolean isAppClass(Class<?> type) {
        if (type == null || type == Object.class) return false;
        String name = type.getName();
        return !name.startsWith("android.") && !name.startsWith("java.") && !name.startsWith("javax.");
    }

    private static ContentView findContentView(Class<?> type) {
        while (isAppClass(type)) {
            ContentView contentView = type.getAnnotation(ContentView.class);
            if (contentView != null) return contentView;
            type = type.getSuperclass();
        }
        return null;
    }

    private static void injectObject(final Object handler, Finder finder) {
        for (Class<?> type = handler.getClass(); isAppClass(type); type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                ViewInject viewInject = field.getAnnotation(ViewInject.class);
                if (viewInject == null) continue;
                View view = finder.findViewById(viewInject.value());
                // A view the finder cannot find leaves the field untouched here, whereas xUtils3
                // reports it as an invalid @ViewInject.
                if (view == null) continue;
                if (!field.getType().isInstance(view)) {
                    throw new IllegalStateException(type.getName() + "." + field.getName() + " is "
                            + field.getType().getName() + " but the view is " + view.getClass().getName());
                }
                try {
                    field.setAccessible(true);
                    field.set(handler, view);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
            for (final Method method : type.getDeclaredMethods()) {
                Event event = method.getAnnotation(Event.class);
                if (event == null) continue;
                method.setAccessible(true);
                for (int id : event.value()) {
                    View view = finder.findViewById(id);
                    if (view == null) continue;
                    // xUtils3 drops an onClick that arrives within 300 ms of the previous one;
                    // this listener invokes the method on every click and passes the clicked view
                    // as the only argument.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                method.invoke(handler, v);
                            } catch (InvocationTargetException e) {
                                Throwable cause = e.getCause();
                                if (cause instanceof RuntimeException) throw (RuntimeException) cause;
                                if (cause instanceof Error) throw (Error) cause;
                                throw new RuntimeException(cause);
                            } catch (IllegalAccessException e) {
                                throw new IllegalStateException(e);
                            }
                        }
                    });
                }
            }
        }
    }
}
