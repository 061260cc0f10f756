/*
 * Copies values from a JSON object into an existing bean by reflection, filling each field whose
 * name is a key in the JSON. Only fields of the listed simple types and enum fields are touched.
 * Any other field, and any key with no matching field, is ignored.
 */
package com.ixsaren.cordova.imclient.util;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.Date;

import org.json.JSONObject;

/**
 * im json工具类
 */
public class IMJsonUtil {

    private static final String tag = "IMJsonUtil";

    /**
     * Returns the same bean it was given, changed in place. A null JSON object returns it
     * untouched; otherwise the bean must not be null.
     */
    public static <T> T simpleMergeBean(JSONObject jsonObject, T bean) {
        if(jsonObject == null){
            return bean;
        }
        Class<?> cls = bean.getClass();
        // Walks from the bean's own class up through each superclass, stopping before Object, so
        // inherited private fields are filled too. A name declared in both a class and its parent
        // gets the same value in both.
        while (cls != Object.class) {
            Field[] fields = cls.getDeclaredFields();
            if (fields != null) {
                for (Field field : fields) {
                    field.setAccessible(true);
                    Type type = field.getGenericType();
                    // Parameterized field types such as List<String> are not Class instances, so
                    // those fields are skipped.
                    if (type instanceof Class) {
                        Class<?> typeCls = (Class<?>) type;
                        if (String.class.isAssignableFrom(typeCls) || Number.class.isAssignableFrom(typeCls) ||
                                Boolean.class.isAssignableFrom(typeCls) || boolean.class.isAssignableFrom(typeCls)
                                || Date.class.isAssignableFrom(typeCls) || int.class.isAssignableFrom(typeCls)
                                || long.class.isAssignableFrom(typeCls) || double.class.isAssignableFrom(typeCls)) {
                            if (jsonObject.has(field.getName())) {
                                try {
                                    // A JSON number comes as Integer, Long or Double, so it is turned
                                    // into the field's number type first; a Date takes it as
                                    // milliseconds. Other values are stored as they are.
                                    Object value = jsonObject.opt(field.getName());
                                    if (value instanceof Number) {
                                        Number number = (Number) value;
                                        if (typeCls == Long.class || typeCls == long.class) {
                                            value = number.longValue();
                                        } else if (typeCls == Integer.class || typeCls == int.class) {
                                            value = number.intValue();
                                        } else if (typeCls == Double.class || typeCls == double.class) {
                                            value = number.doubleValue();
                                        } else if (Date.class.isAssignableFrom(typeCls)) {
                                            value = new Date(number.longValue());
                                        }
                                    }
                                    // Example: {"duration": 5} on a long field arrives as Integer
                                    // 5 and is stored as 5L. A value that does not fit the field,
                                    // such as a string for an int field or JSON null for a String
                                    // field, makes set throw IllegalArgumentException, which is
                                    // not caught here.
                                    field.set(bean, value);
                                } catch (IllegalAccessException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else if (Enum.class.isAssignableFrom(typeCls)) {
                            // Enum fields take the constant whose exact name is the JSON string,
                            // so "AAC" sets AAC. An unknown name makes valueOf throw
                            // IllegalArgumentException out of this method.
                            if (jsonObject.has(field.getName())) {
                                Class<Enum> eCls = (Class<Enum>) typeCls;
                                try {
                                    field.set(bean, Enum.valueOf(eCls, jsonObject.optString(field.getName())));
                                } catch (IllegalAccessException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
            cls = cls.getSuperclass();
        }
        return bean;
    }
}
