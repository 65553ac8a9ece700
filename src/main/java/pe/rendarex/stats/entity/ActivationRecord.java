package pe.rendarex.stats.entity;

import android.database.Cursor;
import android.database.MatrixCursor;

import java.util.Date;

/**
 * SDKの有効化日時.
 */
public class ActivationRecord {

    private final Date activatedAt;

    /**
     * @param activatedAt 有効化日時. 有効化されていなければ {@code null}.
     */
    public ActivationRecord(final Date activatedAt) {
        this.activatedAt = activatedAt;
    }

    public boolean isActivated() {
        return activatedAt != null;
    }

    /**
     * @return activated_at カラムを持つ1行のカーソル.
     */
    public Cursor toCursor() {
        MatrixCursor cursor = new MatrixCursor(new String[]{"activated_at"});
        // There is always exactly one row. When not activated its value is null; otherwise it
        // holds epoch milliseconds.
        cursor.addRow(new Object[]{activatedAt == null ? null : activatedAt.getTime()});
        return cursor;
    }
}
