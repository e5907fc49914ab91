// Stand-in for Android's MediaStore provider, which the Robolectric host lacks: the phone album's
// images and videos in SQLite (insert, and query with projection, selection, arguments and sort
// order). The tests and the start register it under MediaStore.AUTHORITY.
package standin

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.net.Uri

class MediaStoreProvider : ContentProvider() {
    private lateinit var database: SQLiteOpenHelper

    override fun onCreate(): Boolean {
        // A null name gives an in-memory database, so each new provider starts with an empty
        // album, unlike the phone's MediaStore, which persists.
        database = object : SQLiteOpenHelper(context, null, null, 1) {
            override fun onCreate(db: SQLiteDatabase) {
                for (table in TABLES) {
                    db.execSQL(
                        "CREATE TABLE $table (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT, " +
                            "title TEXT, album TEXT, mime_type TEXT, _size INTEGER, date_added INTEGER, " +
                            "date_modified INTEGER, datetaken INTEGER)"
                    )
                }
            }

            override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
        }
        return true
    }

    /** content://media/external/images/media and content://media/external/video/media. */
    private fun table(uri: Uri) = TABLES.first { it in uri.pathSegments }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor =
        database.readableDatabase.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder)

    override fun insert(uri: Uri, values: ContentValues?): Uri =
        ContentUris.withAppendedId(uri, database.writableDatabase.insertOrThrow(table(uri), null, values))

    /**
     * Always null here, whereas the platform MediaStore returns a MIME type for its collection
     * URIs.
     */
    override fun getType(uri: Uri): String? = null

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) =
        database.writableDatabase.update(table(uri), values, selection, selectionArgs)

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) =
        database.writableDatabase.delete(table(uri), selection, selectionArgs)

    companion object {
        private val TABLES = listOf("images", "video")
    }
}
