/*
 * Builds objects from Map values by reflection. toBeanFromMap creates the bean with its no-arg
 * constructor. For each field declared on the class, it then calls the setter named "set" plus the
 * capitalized field name, passing the map entry under the field's name converted to the field's
 * type. Nested objects go back through toBeanFromObject. List fields whose element type lies
 * outside java.* go through toBeanListFromObject and toBeanListFromMaps, which call toBeanFromMap
 * for each element. A reflection or number-format failure skips only that field.
 */
package com.peltevo.dc.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

@SuppressLint({ "DefaultLocale", "NewApi" })
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class BeanMapper {

	public static Object toBeanFromObject(Class<?> beanType, Object obj) {
		// obj must be a Map; anything else gives null.
		if (obj instanceof Map) {
			Map<String, Object> map = (Map<String, Object>) obj;
			return toBeanFromMap(beanType, map);
		}
		return null;

	}

	/**
	 * 从map中创建bean
	 * 
	 * @param clazz
	 *            要创建的bean的类
	 * @param mapObj
	 *            存放了值的类
	 * @return 创建好的对象
	 */
	@SuppressLint({ "DefaultLocale", "NewApi" })
	@SuppressWarnings("rawtypes")
	public static Object toBeanFromMap(Class<?> clazz,
			Map<String, Object> mapObj) {
		Object result = null;
		if (mapObj != null) {
			// Only fields declared directly on clazz are visited, private ones included; inherited
			// fields are never set, and the order is not guaranteed.
			Field[] fields = clazz.getDeclaredFields();
			try {
				// Needs an accessible no-arg constructor; if creation fails, the error is printed
				// and result stays null.
				result = clazz.newInstance();
			} catch (InstantiationException e1) {
				e1.printStackTrace();
			} catch (IllegalAccessException e1) {
				e1.printStackTrace();
			}
			for (int i = 0; i < fields.length; ++i) {
				Field f = fields[i];
				String fname = f.getName();
				// E.g. field orderNo gives setOrderNo; upper-casing uses the default locale.
				String capitalizedName = fname.substring(0, 1).toUpperCase()
						+ fname.substring(1);
				String methodName = "set" + capitalizedName;
				Class fieldType = f.getType();
				try {
					// hasMethodNamed matches the name only. getMethod below also needs the
					// parameter type to equal the field type, and a mismatch throws
					// NoSuchMethodException, which is printed and skips this field.
					boolean isSettterExisted = hasMethodNamed(clazz, methodName);
					if (isSettterExisted) {
						Method method = null;
						Object[] args ;
						if (fieldType == String.class) {
							method = clazz.getMethod(methodName, fieldType);
							// String.valueOf turns a missing key or a null value into the text
							// "null", which the check maps to ""; any other value is set as its
							// toString text, e.g. 42 becomes "42".
							String v = String.valueOf(mapObj.get(fname));
							if (v == null || v.isEmpty()
									|| v.equalsIgnoreCase("null")) {
								args = new Object[] { "" };
							} else {
								args = new Object[] { String
										.valueOf(mapObj.get(fname)) };
							}
						} else if (fieldType == Integer.class || fieldType == int.class) {
							method = clazz.getMethod(methodName, fieldType);
							// A missing or null value gives 0, and "12" parses to 12. "12.5"
							// throws NumberFormatException, a subclass of
							// IllegalArgumentException, which is caught below and leaves the field
							// at its default. The other numeric branches follow the same rule.
							String v = String.valueOf(mapObj.get(fname));
							if (v == null || v.isEmpty()
									|| v.equalsIgnoreCase("null")) {
								args = new Object[] { Integer
										.valueOf(0) };
							} else {
								args = new Object[] { Integer
										.parseInt(v) };
							}
						} else if (fieldType == Boolean.class
								|| fieldType == boolean.class) {
							method = clazz.getMethod(methodName, fieldType);
							// A missing or null value gives false; parseBoolean yields true only
							// for "true" in any case, so "1" or "yes" become false.
							String v = String.valueOf(mapObj.get(fname));
							if (v == null || v.isEmpty()
									|| v.equalsIgnoreCase("null")) {
								args = new Object[] { Boolean
										.valueOf(false) };
							} else {
								args = new Object[] { Boolean
										.parseBoolean(v) };
							}
						} else if (fieldType == Short.class || fieldType == short.class) {
							method = clazz.getMethod(methodName, fieldType);
							String v = String.valueOf(mapObj.get(fname));
							if (v == null || v.isEmpty()
									|| v.equalsIgnoreCase("null")) {
								args = new Object[] { Short
										.valueOf((short) 0) };
							} else {
								args = new Object[] { Short
										.parseShort(v) };
							}
						} else if (fieldType == Long.class || fieldType == long.class) {
							method = clazz.getMethod(methodName, fieldType);
							String v = String.valueOf(mapObj.get(fname));
							if (v == null || v.isEmpty()
									|| v.equalsIgnoreCase("null")) {
								args = new Object[] { Long
										.valueOf(0L) };
							} else {
								args = new Object[] { Long
										.parseLong(v) };
							}
						} else if (fieldType == Double.class
								|| fieldType == double.class) {
							method = clazz.getMethod(methodName, fieldType);
							String v = String.valueOf(mapObj.get(fname));
							if (v == null || v.isEmpty()
									|| v.equalsIgnoreCase("null")) {
								args = new Object[] { Double
										.valueOf(0.0) };
							} else {
								args = new Object[] { Double
										.parseDouble(v) };
							}
						} else if (fieldType == Float.class || fieldType == float.class) {
							method = clazz.getMethod(methodName, fieldType);
							String v = String.valueOf(mapObj.get(fname));
							if (v == null || v.isEmpty()
									|| v.equalsIgnoreCase("null")) {
								args = new Object[] { Float
										.valueOf(0.0F) };
							} else {
								args = new Object[] { Float
										.parseFloat(v) };
							}
						} else if (fieldType == BigInteger.class) {
							// Without a null check, a missing value arrives as "null", fails
							// parsing and the field is skipped; decimal text fails the same way,
							// and only values within the long range can be read.
							method = clazz.getMethod(methodName, fieldType);
							args = new Object[] { BigInteger
									.valueOf(Long.parseLong(String
											.valueOf(mapObj.get(fname)))) };
						} else if (fieldType == BigDecimal.class) {
							method = clazz.getMethod(methodName, fieldType);
							// A missing value reaches the BigDecimal constructor as "null" and
							// throws NumberFormatException, so the field is skipped.
							args = new Object[] { new BigDecimal(String
									.valueOf(mapObj.get(fname))) };
						} else if (fieldType == Date.class) {
							method = clazz.getMethod(methodName, fieldType);
							// Only java.sql Date, Time and Timestamp values are converted; any
							// other value, or none, leaves the field unset.
							if (mapObj.get(fname) == null) {
								continue;
							} else if (mapObj.get(fname).getClass() == java.sql.Date.class) {
								args = new Object[] { new Date(
										((java.sql.Date) mapObj.get(fname))
												.getTime()) };
							} else if (mapObj.get(fname).getClass() == Time.class) {
								args = new Object[] { new Date(
										((Time) mapObj.get(fname)).getTime()) };
							} else if (mapObj.get(fname).getClass() == Timestamp.class) {
								args = new Object[] { new Date(
										((Timestamp) mapObj.get(fname))
												.getTime()) };
							} else {
								continue;
							}
						} else if (fieldType == List.class) {
							ParameterizedType type = (ParameterizedType) f
									.getGenericType();
							// Elements become itemClass beans only when the element type is a
							// class outside java.*; otherwise the raw value is set.
							if (type.getActualTypeArguments()[0] instanceof Class
									&& !((Class) type.getActualTypeArguments()[0]).getName().startsWith("java.")) {
								Class itemClass = (Class) type
										.getActualTypeArguments()[0];
								method = clazz.getMethod(methodName, fieldType);
								// Each element map becomes an itemClass bean. An empty or null
								// list reaches the setter as null, because toBeanListFromMaps
								// returns null rather than an empty list; continue then skips the
								// shared invoke at the end of the loop.
								method.invoke(result, toBeanListFromObject(
										itemClass, mapObj.get(fname)));

								continue;
							} else {
								method = clazz.getMethod(methodName, fieldType);
								// Lists of java.* types, such as List<String>, are passed through
								// unconverted.
								args = new Object[] { mapObj.get(fname) };
							}
						} else if (fieldType == Object.class) {
							method = clazz.getMethod(methodName, fieldType);
							args = new Object[] { mapObj.get(fname) };
						} else if (fieldType == Map.class) {
							method = clazz.getMethod(methodName, fieldType);
							args = new Object[] { (Map) mapObj
									.get(fname) };
						} else {
							method = clazz.getMethod(methodName, fieldType);
							// Any other field type is treated as a nested bean; if the value is
							// not a Map, toBeanFromObject returns null and the setter receives
							// null.
							args = new Object[] { toBeanFromObject(
									fieldType, mapObj.get(fname)) };
						}
						method.invoke(result, args);
					}
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	// Returns null for a null or empty list; otherwise the elements are read as maps.
	public static List<?> toBeanListFromObjects(Class<?> t, List<?> mapList) {
		List<?> l = null;
		if (mapList != null && mapList.size() > 0) {

			if (mapList != null && mapList.size() > 0) {
				l = toBeanListFromMaps(t, (List<Map<String, Object>>) mapList);
			}
		}
		return l;
	}

	// getMethods lists public methods, inherited ones included; overloads are not told apart, so
	// any public method with this name counts.
	public static boolean hasMethodNamed(Class<?> clazz, String methodName) {
		Method[] methods = clazz.getMethods();
		if (methods != null) {
			for (int i = 0; i < methods.length; ++i) {
				if (methods[i].getName().equals(methodName)) {
					return true;
				}
			}
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	public static List<Object> toBeanListFromObject(Class<?> beanType,
			Object obj) {
		// A null value gives null; any other value is treated as a list of maps.
		if (obj != null) {
			List<Map<String, Object>> list = (List<Map<String, Object>>) obj;
			if (list != null) {
				return toBeanListFromMaps(beanType, list);
			}
		}
		return null;
	}

	/**
	 * 从map列表中创建bean列表
	 * 
	 * @param clazz
	 *            bean的类
	 * @param mapList
	 *            存放了数据的map列表
	 * @return bean列表
	 */
	public static List<Object> toBeanListFromMaps(Class<?> clazz,
			List<Map<String, Object>> mapList) {
		// Gives null, not an empty list, for null or empty input. Otherwise there is one entry per
		// map in the same order, null wherever toBeanFromMap returned null.
		List<Object> beanList = null;
		if (mapList != null && mapList.size() > 0) {
			beanList = new ArrayList<Object>();
			for (Map<String, Object> map : mapList) {
				Object obj = toBeanFromMap(clazz, map);
				beanList.add(obj);
			}
		}
		return beanList;

	}

}
