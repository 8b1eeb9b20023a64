// Stand-in for the Afinal library (net.tsz.afinal), written for this project.
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Tiny ORM over SQLite: one table per class (named after the class, dots replaced by '_'),
 * one column per simple field. A field "id" (int/Integer) is the autoincrement key, otherwise a hidden "_fid" is.
 */
public class FinalDb {
	private static final String DB_NAME = "afinal.db";
	private static final Map<String, SQLiteDatabase> DBS = new HashMap<String, SQLiteDatabase>();

	private final SQLiteDatabase db;

	private FinalDb(SQLiteDatabase db) {
		this.db = db;
	}

	public static synchronized FinalDb create(Context context) {
		String path = context.getDatabasePath(DB_NAME).getPath();
		SQLiteDatabase db = DBS.get(path);
		if (db == null || !db.isOpen()) {
			db = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
			DBS.put(path, db);
		}
		return new FinalDb(db);
	}

	public void save(Object entity) {
		Class<?> clazz = entity.getClass();
		ContentValues values = new ContentValues();
		for (Field f : columns(clazz)) {
			if (isId(f)) {
				continue;
			}
			Object v = get(f, entity);
			if (v == null) {
				values.putNull(f.getName());
			} else if (v instanceof Boolean) {
				values.put(f.getName(), (Boolean) v ? 1 : 0);
			} else if (v instanceof Double || v instanceof Float) {
				values.put(f.getName(), ((Number) v).doubleValue());
			} else if (v instanceof Number) {
				values.put(f.getName(), ((Number) v).longValue());
			} else {
				values.put(f.getName(), v.toString());
			}
		}
		db.insert(table(clazz), null, values);
	}

	public <T> List<T> findAll(Class<T> clazz) {
		return query(clazz, "SELECT * FROM " + table(clazz));
	}

	public <T> List<T> findAllByWhere(Class<T> clazz, String strWhere) {
		return query(clazz, "SELECT * FROM " + table(clazz) + " WHERE " + strWhere);
	}

	public void deleteAll(Class<?> clazz) {
		db.execSQL("DELETE FROM " + table(clazz));
	}

	/** Drops every table of the database (they are created again on next use). */
	public void dropDb() {
		Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'"
				+ " AND name NOT LIKE 'sqlite_%' AND name <> 'android_metadata'", null);
		List<String> names = new ArrayList<String>();
		while (c.moveToNext()) {
			names.add(c.getString(0));
		}
		c.close();
		for (String name : names) {
			db.execSQL("DROP TABLE IF EXISTS " + name);
		}
	}

	private <T> List<T> query(Class<T> clazz, String sql) {
		List<T> list = new ArrayList<T>();
		Cursor c = db.rawQuery(sql, null);
		try {
			while (c.moveToNext()) {
				Constructor<T> ctor = clazz.getDeclaredConstructor();
				ctor.setAccessible(true);
				T entity = ctor.newInstance();
				for (Field f : columns(clazz)) {
					int i = c.getColumnIndex(f.getName());
					if (i >= 0 && !c.isNull(i)) {
						f.set(entity, read(c, i, f.getType()));
					}
				}
				list.add(entity);
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		} finally {
			c.close();
		}
		return list;
	}

	private static Object read(Cursor c, int i, Class<?> t) {
		if (t == String.class) {
			return c.getString(i);
		} else if (t == int.class || t == Integer.class) {
			return c.getInt(i);
		} else if (t == long.class || t == Long.class) {
			return c.getLong(i);
		} else if (t == double.class || t == Double.class) {
			return c.getDouble(i);
		} else if (t == float.class || t == Float.class) {
			return c.getFloat(i);
		}
		return c.getInt(i) != 0; // boolean
	}

	/** Returns the table name, creating the table if needed. */
	private String table(Class<?> clazz) {
		String name = clazz.getName().replace('.', '_').replace('$', '_');
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + name + " (");
		boolean hasId = false;
		List<String> cols = new ArrayList<String>();
		for (Field f : columns(clazz)) {
			if (isId(f)) {
				hasId = true;
				cols.add(0, "id INTEGER PRIMARY KEY AUTOINCREMENT");
			} else {
				Class<?> t = f.getType();
				cols.add(f.getName() + (t == String.class ? " TEXT"
						: t == double.class || t == Double.class || t == float.class || t == Float.class ? " REAL"
								: " INTEGER"));
			}
		}
		if (!hasId) {
			// Afinal throws when a class has no id field; this stub adds a hidden key instead.
			cols.add(0, "_fid INTEGER PRIMARY KEY AUTOINCREMENT");
		}
		for (int i = 0; i < cols.size(); i++) {
			sql.append(i > 0 ? ", " : "").append(cols.get(i));
		}
		db.execSQL(sql.append(")").toString());
		return name;
	}

	/** Non-static, non-transient declared fields of simple types. */
	private static List<Field> columns(Class<?> clazz) {
		List<Field> fields = new ArrayList<Field>();
		for (Field f : clazz.getDeclaredFields()) {
			int m = f.getModifiers();
			if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic() || !isSimple(f.getType())) {
				continue;
			}
			f.setAccessible(true);
			fields.add(f);
		}
		return fields;
	}

	private static boolean isSimple(Class<?> t) {
		return t == String.class || t == int.class || t == Integer.class || t == long.class || t == Long.class
				|| t == double.class || t == Double.class || t == float.class || t == Float.class
				|| t == boolean.class || t == Boolean.class;
	}

	private static boolean isId(Field f) {
		// Afinal also takes a field named _id or one marked @Id as the key; here only "id" counts.
		return f.getName().equals("id") && (f.getType() == int.class || f.getType() == Integer.class);
	}

	private static Object get(Field f, Object entity) {
		try {
			return f.get(entity);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
