package pe.rendarex.stats.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * 旧形式のSQLiteデータベースを扱うクラス.
 */
public final class DatabaseUtils {

    private DatabaseUtils() {
    }

    /**
     * 旧データベースを開く. ファイルを作成することはない.
     *
     * @return 開いたデータベース. ファイルが無ければ {@code null}.
     */
    public static SQLiteDatabase openDatabase(final Context context, final String name) {
        File file = context.getDatabasePath(name);
        // Checked first because opening read-write without the create flag fails on a missing
        // file. A missing file returns null instead.
        if (!file.exists()) {
            return null;
        }
        return SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
    }

    public static boolean deleteDatabase(final Context context, final String name) {
        // False when there was nothing to delete.
        return context.deleteDatabase(name);
    }
}
