/*
 * Reflection helpers that map between names and int constants declared with a JSON_ prefix, and
 * flatten an object graph into a map. getFields and getListFields call each other: list elements
 * add a $index$ segment, nested com.* objects extend the prefix with the owner's simple name and
 * $, and leaf fields store their owning object under that prefix.
 */
package com.utils;

import com.alibaba.fastjson.annotation.JSONField;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FieldUtils {
	/**
	 * get field value
	 */
	public static int getValue(Class<?> clazz, String name) {
		if (clazz == null) {
			return 0;
		}
		final String prefix = "JSON_";
		String fieldName = prefix + name;
		Field field = null;
		try{
			field = clazz.getDeclaredField(fieldName);
		} catch(NoSuchFieldException e) {
			e.printStackTrace();
		}
		if (field == null) {
			return 0;
		}
		try {
			// getInt ignores its argument for static fields, so JSON_ constants resolve; every
			// failure falls through to 0, which looks the same as a constant whose value is 0.
			return field.getInt(fieldName);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}

		return 0;
	}

	/** get field name**/
	public static String getName(Class<?> cls, int value) {
		if (cls == null) {
			return null;
		}
		for(Field f : cls.getDeclaredFields()) {
			try {
				// Returns the first declared field whose int value matches, with JSON_ removed;
				// fields that can't be read as ints are printed and skipped.
				if(f.getInt(f.getName()) != value) {
					continue;
				}
				return f.getName().replace("JSON_","");
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e){
				e.printStackTrace();
			}
		}

		return null;
	}

	public static Method getDeclaredMethod(Class<?> cls, String name, Class<?>... args) {
		if (cls != null) {
			try {
				return cls.getDeclaredMethod(name,args);
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * get the class value
	 */
	public static boolean getFields(HashMap<String, Object> map,Class<?> cls,Object obj, String prefix) {
		if (obj instanceof List<?> || obj instanceof ArrayList<?>) {
			getListFields(map, prefix, (List<?>) obj);
		} else {
			for (Field f : cls.getDeclaredFields()) {
				try {
					// Only fields whose modifiers are exactly public (not also static or final),
					// or that carry JSONField, are read; null values are skipped.
					if (f.getModifiers() == Modifier.PUBLIC
							|| f.getAnnotation(JSONField.class) != null) {
						f.setAccessible(true);
						Object fieldValue = f.get(obj);
						if(fieldValue==null){
							continue;
						}
						String type = f.getGenericType().toString();
						System.out.println("type:" + type);
						if (type.startsWith("class com.") || type.startsWith("interface com.")) {
							String tmpPrefix = prefix + cls.getSimpleName() + "$";
							getFields(map, fieldValue.getClass(),fieldValue, tmpPrefix);
						}else if(type.startsWith("java.util.List<com.")){
							getListFields(map, prefix + cls.getSimpleName(), (List<?>)fieldValue);
						}else {
							String key = prefix + cls.getSimpleName();
							if (map.containsKey(obj)) {
								continue;
							}
							map.put(key, obj);
						}

					}

				} catch (IllegalAccessException e) {
					e.printStackTrace();
					return false;
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
					return false;
				}

			}
		}

		return true;
	}

	private static void getListFields(HashMap<String, Object> map,
			String prefix, List<?> list) {
		if(list == null) {
			return;
		}
		if (!list.isEmpty()) {
			int index = 0;
			for(Object entity : list) {
				// E.g. prefix Foo with two items gives Foo$0$ and Foo$1$, which getFields then
				// extends with each item's class name.
				String itemPrefix = prefix + "$" + index++ + "$";
				getFields(map, entity.getClass(), entity, itemPrefix);
			}
		}
	}


}
