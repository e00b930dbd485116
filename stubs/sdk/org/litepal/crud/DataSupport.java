// Stand-in for LitePal's DataSupport: keeps each model class in its own table of Android's SQLite.
package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DataSupport {

	private static SQLiteDatabase db;
	private static Context dbOwner;

	/** The row's id once saved, 0 before. */
	long baseObjId;

	/** Inserts this object as a new row, or updates its row when already saved; fills a field named id. */
	public synchronized boolean save() {
		SQLiteDatabase d = table(getClass());
		ContentValues values = new ContentValues();
		try {
			for (Field f : columns(getClass()).values()) {
				Object v = f.get(this);
				if (v == null) values.putNull(f.getName());
				else if (v instanceof Boolean) values.put(f.getName(), (Boolean) v ? 1 : 0);
				else if (v instanceof Character) values.put(f.getName(), v.toString());
				else if (v instanceof java.util.Date) values.put(f.getName(), ((java.util.Date) v).getTime());
				else if (v instanceof Float || v instanceof Double) values.put(f.getName(), ((Number) v).doubleValue());
				else if (v instanceof Number) values.put(f.getName(), ((Number) v).longValue());
				else values.put(f.getName(), v.toString());
			}
		} catch (IllegalAccessException e) {
			return false;
		}
		String name = getClass().getSimpleName();
		if (baseObjId > 0 && d.update(name, values, "id = ?", new String[] {String.valueOf(baseObjId)}) > 0) {
			return true;
		}
		long id = d.insert(name, null, values);
		if (id < 0) return false;
		setId(this, id);
		return true;
	}

	/** Deletes this object's row; returns how many rows went. */
	public synchronized int delete() {
		if (baseObjId <= 0) return 0;
		int n = table(getClass()).delete(getClass().getSimpleName(), "id = ?", new String[] {String.valueOf(baseObjId)});
		setId(this, 0);
		return n;
	}

	public static <T> List<T> findAll(Class<T> modelClass) {
		return query(modelClass, null);
	}

	/** Rows in the given order, e.g. "id desc". */
	public static ClusterQuery order(String column) {
		return new ClusterQuery(column);
	}

	static synchronized <T> List<T> query(Class<T> modelClass, String orderBy) {
		List<T> list = new ArrayList<T>();
		Cursor c = table(modelClass).query(modelClass.getSimpleName(), null, null, null, null, null, orderBy);
		try {
			Constructor<T> ctor = modelClass.getDeclaredConstructor();
			ctor.setAccessible(true);
			Map<String, Field> columns = columns(modelClass);
			while (c.moveToNext()) {
				T row = ctor.newInstance();
				for (Field f : columns.values()) {
					int i = c.getColumnIndex(f.getName());
					if (i >= 0) f.set(row, read(c, i, f.getType()));
				}
				setId((DataSupport) row, c.getLong(c.getColumnIndex("id")));
				list.add(row);
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		} finally {
			c.close();
		}
		return list;
	}

	private static Object read(Cursor c, int i, Class<?> t) {
		if (c.isNull(i)) return t.isPrimitive() ? java.lang.reflect.Array.get(java.lang.reflect.Array.newInstance(t, 1), 0) : null;
		if (t == int.class || t == Integer.class) return c.getInt(i);
		if (t == long.class || t == Long.class) return c.getLong(i);
		if (t == short.class || t == Short.class) return c.getShort(i);
		if (t == byte.class || t == Byte.class) return (byte) c.getInt(i);
		if (t == float.class || t == Float.class) return c.getFloat(i);
		if (t == double.class || t == Double.class) return c.getDouble(i);
		if (t == boolean.class || t == Boolean.class) return c.getInt(i) != 0;
		if (t == char.class || t == Character.class) return c.getString(i).charAt(0);
		if (t == java.util.Date.class) return new java.util.Date(c.getLong(i));
		return c.getString(i);
	}

	private static void setId(DataSupport row, long id) {
		row.baseObjId = id;
		Field f = idField(row.getClass());
		if (f == null) return;
		try {
			if (f.getType() == int.class || f.getType() == Integer.class) f.set(row, (int) id);
			else f.set(row, id);
		} catch (IllegalAccessException ignored) {
		}
	}

	private static Field idField(Class<?> cls) {
		for (Class<?> k = cls; k != DataSupport.class && k != null; k = k.getSuperclass()) {
			for (Field f : k.getDeclaredFields()) {
				if (f.getName().equalsIgnoreCase("id") && !Modifier.isStatic(f.getModifiers())
						&& (f.getType() == int.class || f.getType() == long.class || f.getType() == Integer.class || f.getType() == Long.class)) {
					f.setAccessible(true);
					return f;
				}
			}
		}
		return null;
	}

	/** The stored fields: instance fields of simple types up to DataSupport, without id; a subclass's field wins. */
	private static Map<String, Field> columns(Class<?> cls) {
		Map<String, Field> map = new LinkedHashMap<String, Field>();
		for (Class<?> k = cls; k != DataSupport.class && k != null; k = k.getSuperclass()) {
			for (Field f : k.getDeclaredFields()) {
				int m = f.getModifiers();
				String key = f.getName().toLowerCase();
				if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic() || key.equals("id")
						|| map.containsKey(key) || sqlType(f.getType()) == null) continue;
				f.setAccessible(true);
				map.put(key, f);
			}
		}
		return map;
	}

	private static String sqlType(Class<?> t) {
		if (t == String.class || t == char.class || t == Character.class) return "text";
		if (t == float.class || t == Float.class || t == double.class || t == Double.class) return "real";
		if (t.isPrimitive() || Number.class.isAssignableFrom(t) || t == Boolean.class || t == java.util.Date.class) return "integer";
		return null;
	}

	private static SQLiteDatabase table(Class<?> cls) {
		Context app = application();
		if (db == null || dbOwner != app || !db.isOpen()) {
			// The database name is fixed here; LitePal takes the name, version and mapped classes
			// from litepal.xml.
			db = app.openOrCreateDatabase("litepal.db", Context.MODE_PRIVATE, null);
			dbOwner = app;
		}
		// The schema comes from each call: the table is made and missing columns are added
		// whenever it is used, and columns are never dropped or retyped. LitePal instead upgrades
		// tables by the version in litepal.xml.
		StringBuilder sql = new StringBuilder("create table if not exists " + cls.getSimpleName()
				+ " (id integer primary key autoincrement");
		Map<String, Field> columns = columns(cls);
		for (Field f : columns.values()) {
			sql.append(", ").append(f.getName()).append(' ').append(sqlType(f.getType()));
		}
		db.execSQL(sql.append(')').toString());
		Cursor c = db.rawQuery("pragma table_info(" + cls.getSimpleName() + ")", null);
		try {
			while (c.moveToNext()) columns.remove(c.getString(c.getColumnIndex("name")).toLowerCase());
		} finally {
			c.close();
		}
		for (Field f : columns.values()) {
			db.execSQL("alter table " + cls.getSimpleName() + " add column " + f.getName() + " " + sqlType(f.getType()));
		}
		return db;
	}

	/** The running application, as LitePal takes it from its own Application class. */
	private static Context application() {
		try {
			return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("no application", e);
		}
	}
}
