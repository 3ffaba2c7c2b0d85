/*
 * Keeps the album in its own SQLite database: one table of unique media base names. Callers must
 * call openRead or openWrite before insertName or checkExist, and call close afterwards. Utility
 * calls openWrite, inserts a name and closes the database each time it writes an info file.
 */
package midetec.project.nostra;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The album: names (without extension) of the media items that have their info file.
 */
public class DBApiAlbum
{
	private static final String DB_NAME = SwitchPackage.dbNAME + "_Album";
	private static final String TABLE = "Album";
	private static final String COL_NAME = "name";
	/**
	 * The primary key lets each name appear at most once.
	 */
	private static final String SQL_CREATE = "CREATE TABLE if not exists " + TABLE + "(" + COL_NAME + " TEXT PRIMARY KEY NOT NULL);";

	private SQLiteDatabase db = null;
	private SQLiteOpenHelper dbh = null;

	public DBApiAlbum(Context ctx)
	{
		dbh = new SQLiteOpenHelper(ctx, DB_NAME, null, 1)
		{
			public void onCreate(SQLiteDatabase _db)
			{
				_db.execSQL(SQL_CREATE);
			}

			// The schema is at version 1, so there is nothing to migrate.
			public void onUpgrade(SQLiteDatabase _db, int _ov, int _nv)
			{
			}
		};
	}

	public DBApiAlbum openRead()
	{
		// An open handle is reused, so calling open twice does not open a second database.
		if (db == null || !db.isOpen())
			db = dbh.getReadableDatabase();
		return this;
	}

	public DBApiAlbum openWrite()
	{
		if (db == null || !db.isOpen())
			db = dbh.getWritableDatabase();
		return this;
	}

	public void close()
	{
		if (db != null && db.isOpen())
			db.close();
	}

	/** Records a name; a name already recorded stays as it is. */
	public long insertName(String name)
	{
		ContentValues val = new ContentValues();
		val.put(COL_NAME, name);
		// A duplicate name is ignored, and the call then returns -1 instead of a row id.
		return db.insertWithOnConflict(TABLE, null, val, SQLiteDatabase.CONFLICT_IGNORE);
	}

	public boolean checkExist(String name)
	{
		// The name is bound as a parameter, so quotes in a name need no escaping.
		Cursor cursor = db.rawQuery("SELECT " + COL_NAME + " FROM " + TABLE + " WHERE " + COL_NAME + " = ?", new String[] { name });
		boolean exist = cursor.getCount() > 0;
		cursor.close();
		return exist;
	}
}
