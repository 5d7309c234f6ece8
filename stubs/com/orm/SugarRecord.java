/*
 * Small working replacement for Sugar ORM's SugarRecord, over Android's own SQLite: one table per
 * record class, named from the class, with an id column and a column for each of its fields,
 * created when first needed. Only the members the app calls are here.
 */
package com.orm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SugarRecord<T> {
	private static final Set<String> createdTables = new HashSet<String>();
	protected Long id = null;

	public SugarRecord(Context context) {
	}

	public void save() {
		SQLiteDatabase database = getDatabase(getClass());
		ContentValues values = new ContentValues();
		try {
			for (Field field : getColumnFields(getClass())) {
				Object value = field.get(this);
				if (value instanceof Date)
					values.put(field.getName(), ((Date) value).getTime());
				else if (value instanceof Boolean)
					values.put(field.getName(), (Boolean) value);
				else if (value instanceof Double || value instanceof Float)
					values.put(field.getName(), ((Number) value).doubleValue());
				else if (value instanceof Number)
					values.put(field.getName(), ((Number) value).longValue());
				else if (value != null)
					values.put(field.getName(), value.toString());
				else
					values.putNull(field.getName());
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		String table = getTableName(getClass());
		if (id == null)
			id = database.insertOrThrow(table, null, values);
		else
			database.update(table, values, "id=?", new String[] { String.valueOf(id) });
	}

	public static <T extends SugarRecord<?>> List<T> listAll(Class<T> type) {
		return find(type, null);
	}

	public static <T extends SugarRecord<?>> List<T> find(Class<T> type, String whereClause,
			String... whereArgs) {
		return toList(type, getDatabase(type).query(getTableName(type), null, whereClause,
				whereArgs, null, null, null));
	}

	public static <T extends SugarRecord<?>> List<T> findWithQuery(Class<T> type, String query,
			String... arguments) {
		return toList(type, getDatabase(type).rawQuery(query, arguments));
	}

	/**
	 * The class's simple name in upper case, with an underscore between words.
	 */
	public static String getTableName(Class<?> type) {
		return type.getSimpleName().replaceAll("([a-z0-9])([A-Z])", "$1_$2").toUpperCase();
	}

	private static SQLiteDatabase getDatabase(Class<?> type) {
		SQLiteDatabase database = SugarApp.getDatabase();
		String key = database.getPath() + "#" + getTableName(type);
		synchronized (createdTables) {
			// Tables are created on first use, with CREATE TABLE IF NOT EXISTS, and each is
			// remembered by database path and table name so it is built once per process. Real
			// Sugar ORM creates its tables when the database itself is created. Here every
			// non-String field becomes a NUMERIC column, and the table gets no new columns if a
			// record class gains fields later.
			if (!createdTables.contains(key)) {
				StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
						.append(getTableName(type)).append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
				for (Field field : getColumnFields(type))
					sql.append(", ").append(field.getName()).append(
							field.getType() == String.class ? " TEXT" : " NUMERIC");
				database.execSQL(sql.append(")").toString());
				createdTables.add(key);
			}
		}
		return database;
	}

	/**
	 * Every instance field of the record class and its parents below SugarRecord.
	 */
	private static List<Field> getColumnFields(Class<?> type) {
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> c = type; c != SugarRecord.class && c != null; c = c.getSuperclass())
			for (Field field : c.getDeclaredFields())
				if (!Modifier.isStatic(field.getModifiers())
						&& !Modifier.isTransient(field.getModifiers())) {
					field.setAccessible(true);
					fields.add(field);
				}
		return fields;
	}

	/**
	 * Builds a record from each row, filling only the fields whose column the row has.
	 */
	private static <T extends SugarRecord<?>> List<T> toList(Class<T> type, Cursor cursor) {
		List<T> result = new ArrayList<T>();
		try {
			while (cursor.moveToNext()) {
				T record = type.getConstructor(Context.class).newInstance(SugarApp.getSugarContext());
				int idIndex = cursor.getColumnIndex("id");
				if (idIndex >= 0)
					((SugarRecord<?>) record).id = cursor.getLong(idIndex);
				for (Field field : getColumnFields(type)) {
					int index = cursor.getColumnIndex(field.getName());
					if (index < 0 || cursor.isNull(index))
						continue;
					Class<?> fieldType = field.getType();
					if (fieldType == String.class)
						field.set(record, cursor.getString(index));
					else if (fieldType == int.class || fieldType == Integer.class)
						field.set(record, cursor.getInt(index));
					else if (fieldType == long.class || fieldType == Long.class)
						field.set(record, cursor.getLong(index));
					else if (fieldType == double.class || fieldType == Double.class)
						field.set(record, cursor.getDouble(index));
					else if (fieldType == float.class || fieldType == Float.class)
						field.set(record, cursor.getFloat(index));
					else if (fieldType == boolean.class || fieldType == Boolean.class)
						field.set(record, cursor.getInt(index) != 0);
					else if (Date.class.isAssignableFrom(fieldType))
						field.set(record, fieldType.getConstructor(long.class).newInstance(
								cursor.getLong(index)));
				}
				result.add(record);
			}
		} catch (Exception e) {
			throw new IllegalStateException("cannot read " + type.getName(), e);
		} finally {
			cursor.close();
		}
		return result;
	}
}
