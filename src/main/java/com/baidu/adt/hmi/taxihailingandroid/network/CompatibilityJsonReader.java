/*
 * JsonReader subclass that tolerates a non-object value where an object is expected. Through
 * reflection on Gson's private peeked and stackSize fields, beginObject consumes such a value as a
 * string and fakes an empty object. endObject skips its super call when the peeked token is not an
 * object end.
 */
package com.baidu.adt.hmi.taxihailingandroid.network;

import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Field;

public class CompatibilityJsonReader extends JsonReader {
    /**
     * Same codes as Gson's internal peeked values for none, begin object and end object.
     */
    public static final int PEEKED_NONE = 0;
    public static final int PEEKED_BEGIN_OBJECT = 1;
    public static final int PEEKED_END_OBJECT = 2;

    public CompatibilityJsonReader(Reader in) {
        super(in);
    }

    @Override
    public void beginObject() throws IOException {
        Field peekedField = null;
        try {
            peekedField = this.getClass().getSuperclass().getDeclaredField("peeked");
            peekedField.setAccessible(true);
            Field stackSizeField = this.getClass().getSuperclass().getDeclaredField("stackSize");
            stackSizeField.setAccessible(true);
            int p = (int) peekedField.get(this);
            // Only a token that has already been peeked and is not an object start takes this
            // path; with nothing peeked, the super call does its own peek.
            if (p != PEEKED_NONE && p != PEEKED_BEGIN_OBJECT) {
                // 非对象数据：按字符串读掉，并模拟已进入一个空对象
                nextString();
                peekedField.set(this, PEEKED_END_OBJECT);
                // The added depth and the END_OBJECT peek let the following endObject close the
                // fake object normally.
                stackSizeField.set(this, (int) stackSizeField.get(this) + 1);
            } else {
                super.beginObject();
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void endObject() throws IOException {
        Field peekedField;
        try {
            peekedField = this.getClass().getSuperclass().getDeclaredField("peeked");
            peekedField.setAccessible(true);
            int p = (int) peekedField.get(this);
            if (p != PEEKED_NONE && p != PEEKED_END_OBJECT) {
                //非正常状态，不调用super的endObject
            } else {
                super.endObject();
                return;
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

    }

}
