// Stand-in for xUtils 2's ViewUtils (com.lidroid.xutils): a small working replacement. inject sets
// every field annotated @ViewInject(id) (private ones too, in the class and its superclasses) to
// view.findViewById(id). An id that the view does not hold leaves the field as it is; a view of a
// type that does not fit the field is an error in the layout and throws.
package com.lidroid.xutils;

import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;

import java.lang.reflect.Field;

public class ViewUtils {

    private ViewUtils() {
    }

    public static void inject(Object handler, View view) {
        for (Class<?> c = handler.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                ViewInject inject = field.getAnnotation(ViewInject.class);
                if (inject == null) {
                    continue;
                }
                View found = view.findViewById(inject.value());
                if (found == null) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    field.set(handler, found);
                } catch (IllegalAccessException | IllegalArgumentException e) {
                    throw new IllegalStateException("@ViewInject " + c.getName() + "." + field.getName()
                            + ": cannot set a " + found.getClass().getName(), e);
                }
            }
        }
    }
}
