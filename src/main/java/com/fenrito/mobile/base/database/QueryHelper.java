package com.fenrito.mobile.base.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fenrito.mobile.base.util.CloseUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SQLite查询帮助类: one SQL statement with "?" parameters, run on a local database.
 * A database "name.db" is created from the asset "name.sql" (statements separated by ";",
 * lines starting with "--" skipped) the first time it is opened.
 */
public class QueryHelper {

	private static final Map<String, SchemaOpenHelper> HELPERS = new HashMap<String, SchemaOpenHelper>();

	private final Context context;
	private final String dbName;
	private String sql;
	private final List<String> parameters = new ArrayList<String>();

	public QueryHelper(Context context, String dbName) {
		this.context = context;
		this.dbName = dbName;
	}

	/**
	 * 打开数据库: the shared connection of dbName for the app, created with its schema when new.
	 * The Application calls it at start so that the tables exist before the first query.
	 */
	public static synchronized SQLiteDatabase openDatabase(Context context, String dbName) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		SchemaOpenHelper helper = HELPERS.get(dbName);
		// A new Application (a new process or test) gets a helper of its own.
		if (helper == null || helper.context != app) {
			if (helper != null) {
				helper.close();
			}
			helper = new SchemaOpenHelper(app, dbName);
			HELPERS.put(dbName, helper);
		}
		return helper.getWritableDatabase();
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	public void addParameter(String parameter) {
		parameters.add(parameter);
	}

	public void addParameters(String[] params) {
		for (String param : params) {
			parameters.add(param);
		}
	}

	public void clearParameters() {
		parameters.clear();
	}

	/**
	 * 执行insert/update/delete; throws android.database.SQLException on failure.
	 */
	public void executeSQL() {
		openDatabase(context, dbName).execSQL(sql, parameters.toArray());
	}

	/**
	 * 查询: one JSONObject per row, keyed by the UPPER-CASE column names, values as text
	 * (SQL NULL gives JSONObject.NULL).
	 */
	public JSONArray getListValue() {
		JSONArray array = new JSONArray();
		Cursor cursor = openDatabase(context, dbName).rawQuery(sql,
				parameters.toArray(new String[parameters.size()]));
		try {
			String[] columns = cursor.getColumnNames();
			while (cursor.moveToNext()) {
				JSONObject row = new JSONObject();
				for (int i = 0; i < columns.length; i++) {
					row.put(columns[i].toUpperCase(Locale.ENGLISH),
							cursor.isNull(i) ? JSONObject.NULL : cursor.getString(i));
				}
				array.put(row);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			cursor.close();
		}
		return array;
	}

	/** Creates a new database from its schema asset. */
	private static class SchemaOpenHelper extends SQLiteOpenHelper {
		final Context context;
		final String dbName;

		SchemaOpenHelper(Context context, String dbName) {
			super(context, dbName, null, 1);
			this.context = context;
			this.dbName = dbName;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			String asset = (dbName.endsWith(".db") ? dbName.substring(0, dbName.length() - 3) : dbName) + ".sql";
			StringBuilder script = new StringBuilder();
			for (String line : readAsset(asset).split("\n")) {
				if (!line.trim().startsWith("--")) {
					script.append(line).append('\n');
				}
			}
			for (String statement : script.toString().split(";")) {
				if (statement.trim().length() > 0) {
					db.execSQL(statement);
				}
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}

		private String readAsset(String name) {
			InputStream in = null;
			try {
				in = context.getAssets().open(name);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int len;
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
				return out.toString("UTF-8");
			} catch (IOException e) {
				throw new IllegalStateException("数据库脚本读取失败: " + name, e);
			} finally {
				CloseUtils.closeInputStream(in);
			}
		}
	}
}
