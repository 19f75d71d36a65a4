// Replacement for LitePal's LitePalSupport (org.litepal.crud), written from the app's callers: the
// base of stored models. It has no instance fields, so Gson can build its subclasses.
package org.litepal.crud;

import org.litepal.LitePal;

import java.lang.reflect.Field;

public class LitePalSupport {

    /** Inserts this model as a new row and sets its long "id" field to the row's id. */
    public boolean save() {
        long id = LitePal.insert(this);
        if (id == -1) {
            return false;
        }
        for (Class<?> c = getClass(); c != LitePalSupport.class; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField("id");
                if (field.getType() == long.class) {
                    field.setAccessible(true);
                    field.setLong(this, id);
                }
                break;
            } catch (NoSuchFieldException e) {
                // looked up in the superclass next
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return true;
    }
}
