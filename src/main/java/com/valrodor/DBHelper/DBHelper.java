/*
 * Stores the user's playlists, the songs in each playlist and the downloaded songs in a local
 * SQLite database. The three tables are built in onCreate, and each insert method also issues its
 * own CREATE TABLE IF NOT EXISTS before writing. Playlist songs are linked to their playlist by
 * the playlist's name text, not by its numeric id. Most methods open the database, do one
 * statement or query and close it again. Rows are turned back into MusicItem objects by reading
 * cursor columns by position.
 */
package com.valrodor.DBHelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;

import com.valrodor.Utils.Constants;
import com.valrodor.adapters.MusicItem;

import java.util.ArrayList;

public class DBHelper extends SQLiteOpenHelper {
	/**
	 * Used only to show a Toast when an empty playlist name is rejected.
	 */
	private Context context;

	public DBHelper(Context context) {
		super(context, Constants.DATABASE_NAME, null, Constants.DATABASE_VERSION);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The UNIQUE constraint on namelist is what makes a second playlist with the same name
		// fail to insert.
		String CREATE_TABLE = "CREATE TABLE playlist ( id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"namelist TEXT UNIQUE)";
		db.execSQL(CREATE_TABLE);
		// Table add(store) all songs added to playlists, keyed by playlist name
		CREATE_TABLE = "CREATE TABLE allSongs ( id_song INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ MusicItem.ID
				+ " INTEGER, "
				+ MusicItem.STREAM_URL
				+ " TEXT, "
				+ MusicItem.TITLE
				+ " TEXT, "
				+ MusicItem.DURATION
				+ " INTEGER, "
				+ MusicItem.ARTWORK_URL
				+ " TEXT, "
				+ MusicItem.PLAYBACK_COUNT
				+ " INTEGER, "
				+ MusicItem.LIKES_COUNT
				+ " INTEGER,"
				+ "nameList TEXT)";
		// There is no unique constraint here, so the same track can be added to one playlist
		// several times, each copy getting its own id_song.
		db.execSQL(CREATE_TABLE);

		// Table add(store) all songs which user downloaded; onUpgrade keeps it, so it may exist
		CREATE_TABLE = "CREATE TABLE IF NOT EXISTS songdownloads ( id_song INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ MusicItem.ID
				+ " INTEGER, "
				+ MusicItem.STREAM_URL
				+ " TEXT, "
				+ MusicItem.TITLE
				+ " TEXT, "
				+ MusicItem.DURATION
				+ " INTEGER, "
				+ MusicItem.ARTWORK_URL
				+ " TEXT, "
				+ MusicItem.PLAYBACK_COUNT
				+ " INTEGER, "
				+ MusicItem.LIKES_COUNT
				+ " INTEGER)";
		db.execSQL(CREATE_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //drop table if exists
		db.execSQL("DROP TABLE IF EXISTS playlist");
		db.execSQL("DROP TABLE IF EXISTS allSongs");
		// On any version change, playlists and their songs are lost, while downloaded songs
		// remain.
		onCreate(db);
	}

	//add to table download: songdownloads
	public int addToDownload(MusicItem item) {
		int id;
		SQLiteDatabase db = this.getWritableDatabase();
		// Recreating the table when it is missing lets this insert succeed even if the table was
		// never created or was dropped.
		String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS songdownloads ( id_song INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ MusicItem.ID
				+ " INTEGER, "
				+ MusicItem.STREAM_URL
				+ " TEXT, "
				+ MusicItem.TITLE
				+ " TEXT, "
				+ MusicItem.DURATION
				+ " INTEGER, "
				+ MusicItem.ARTWORK_URL
				+ " TEXT, "
				+ MusicItem.PLAYBACK_COUNT
				+ " INTEGER, "
				+ MusicItem.LIKES_COUNT
				+ " INTEGER)";
		db.execSQL(CREATE_TABLE);
		ContentValues values = new ContentValues();
		values.put(MusicItem.ID, item.id);
		values.put(MusicItem.STREAM_URL, item.stream_url);
		values.put(MusicItem.TITLE, item.title);
		values.put(MusicItem.DURATION, item.duration);
		values.put(MusicItem.ARTWORK_URL, item.artwork_url);
		values.put(MusicItem.PLAYBACK_COUNT, item.playback_count);
		values.put(MusicItem.LIKES_COUNT, item.likes_count);

		// SQLiteDatabase.insert returns the new row id, or -1 if the insert fails, and the result
		// is narrowed to int.
		id = (int) db.insert("songdownloads", null, values);
		db.close();
		return id;
	}

	// remove song from download list
	public void deleteFromDownload(int id) {
		SQLiteDatabase db = getWritableDatabase();
		// Removes every downloaded row whose id column equals the argument, so duplicate downloads
		// of one track are all removed together.
		db.delete("songdownloads", "id=?", new String[] { String.valueOf(id) });
		db.close();
	}

	//get all songs that user downloaded
	public ArrayList<MusicItem> getAllDownload() {
		ArrayList<MusicItem> musicItems = new ArrayList<MusicItem>();
		SQLiteDatabase db = getWritableDatabase();
		String QUERY = "SELECT * FROM songdownloads";
		Cursor cursor = db.rawQuery(QUERY, null);
		// moveToFirst returns false on an empty table, which leaves the returned list empty.
		if (cursor.moveToFirst()) {
			do {
				MusicItem item = new MusicItem();
				// Index 0 is the id_song key and is skipped; indexes 1 to 7 follow the column
				// order used in CREATE TABLE.
				item.id = cursor.getInt(1);
				item.stream_url = cursor.getString(2);
				item.title = cursor.getString(3);
				item.duration = cursor.getInt(4);
				item.artwork_url = cursor.getString(5);
				item.playback_count = cursor.getInt(6);
				item.likes_count = cursor.getInt(7);
				musicItems.add(item);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return musicItems;
	}

	//create new playlist
	public int createNewPlaylist(String nameList) {
		int idList;
		// Only the exact empty string is rejected, so a name made only of spaces is accepted. Both
		// this case and a failed insert return -1.
		if (nameList.equalsIgnoreCase("")){
			Toast.makeText(context, "name of playlist can't empty!", Toast.LENGTH_LONG).show();
			idList = -1;
		} else {
			SQLiteDatabase db = this.getReadableDatabase();
			String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS playlist (" +
					" id INTEGER PRIMARY KEY AUTOINCREMENT, namelist TEXT UNIQUE)";
			db.execSQL(CREATE_TABLE);
			ContentValues values = new ContentValues();
			values.put("namelist", nameList);
			// For example, creating "Rock" twice returns a new id the first time and -1 the
			// second, because of the UNIQUE constraint.
			idList = (int) db.insert("playlist", null, values);
			db.close();
		}
		return idList;

	}

	//get all playlist
	public ArrayList<String> getAllPlaylist() {
		ArrayList<String> list = new ArrayList<String>();
		SQLiteDatabase db = this.getWritableDatabase();
		String QUERY = "SELECT * FROM playlist";
		Cursor cursor = db.rawQuery(QUERY, null);
		if (cursor.moveToFirst()) {
			do {
				// Column 1 is namelist; column 0 is the numeric id, which is not returned.
				list.add(cursor.getString(1));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return list;
	}

	//delete playlist
	public void deletePlaylist(String nameList) {
		SQLiteDatabase db = getWritableDatabase();
		db.delete("playlist", "namelist=?", new String[] { nameList });
		// SQLite column names are not case-sensitive, so "namelist" matches the nameList column of
		// allSongs. This removes the playlist's songs along with the playlist.
		db.delete("allSongs", "namelist=?", new String[] { nameList });
		db.close();
	}

	//add song to table allSongs
	public int addSongToList(MusicItem item, String nameList) {
		int id;
		SQLiteDatabase db = this.getWritableDatabase();
		String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS allSongs ( id_song INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ MusicItem.ID
				+ " INTEGER, "
				+ MusicItem.STREAM_URL
				+ " TEXT, "
				+ MusicItem.TITLE
				+ " TEXT, "
				+ MusicItem.DURATION
				+ " INTEGER, "
				+ MusicItem.ARTWORK_URL
				+ " TEXT, "
				+ MusicItem.PLAYBACK_COUNT
				+ " INTEGER, "
				+ MusicItem.LIKES_COUNT 
				+ " INTEGER,"
				+ "nameList TEXT)";
		db.execSQL(CREATE_TABLE);
		ContentValues values = new ContentValues();
		values.put(MusicItem.ID, item.id);
		values.put(MusicItem.STREAM_URL, item.stream_url);
		values.put(MusicItem.TITLE, item.title);
		values.put(MusicItem.DURATION, item.duration);
		values.put(MusicItem.ARTWORK_URL, item.artwork_url);
		values.put(MusicItem.PLAYBACK_COUNT, item.playback_count);
		values.put(MusicItem.LIKES_COUNT, item.likes_count);
		// The song is tied to its playlist by the name string, which must match the namelist
		// stored in the playlist table exactly.
		values.put("nameList", nameList);
		id = (int) db.insert("allSongs", null, values);
		db.close();
		return id;
	}

	//get song from allSongs follows nameList
	public ArrayList<MusicItem> getSongFromList(String nameList) {
		ArrayList<MusicItem> listSong = new ArrayList<MusicItem>();
		SQLiteDatabase db = this.getWritableDatabase();
		String QUERY = "SELECT * FROM allSongs WHERE nameList=?";
		// The name is passed as a bound argument rather than joined into the SQL text.
		Cursor cursor = db.rawQuery(QUERY, new String[] { nameList });
		if (cursor.moveToFirst()) {
			do {
				MusicItem item = new MusicItem();
				item.id = cursor.getInt(1);
				item.stream_url = cursor.getString(2);
				item.title = cursor.getString(3);
				item.duration = cursor.getInt(4);
				item.artwork_url = cursor.getString(5);
				item.playback_count = cursor.getInt(6);
				item.likes_count = cursor.getInt(7);
				listSong.add(item);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return listSong;
	}

	//remove song from allSongs
	public void removeSongFromList(int idSong) {
		SQLiteDatabase db = this.getWritableDatabase();
		// This matches the id column, not the id_song key, and is not limited to one playlist, so
		// the track is removed from every playlist that holds it.
		db.delete("allSongs", "id=?", new String[] { String.valueOf(idSong) });
		db.close();
	}

}
