/*
 * Maps rows of the VodItem table to and from VodItem objects. The constructor builds the write
 * statements once, and each has a bind method that fills its placeholders from an object's
 * seventeen fields. The write methods (update, upsertAll, deleteAll, deleteItemsByIds) suspend the
 * caller and run inside a database transaction. syncVodItems wraps the interface's own default
 * body in one transaction. The read methods run a SELECT with different filters (exact category,
 * category inside a comma-separated list, newest added value, id, or everything), and all but
 * getAllStreamIds rebuild full objects by column name. The backdropPath list passes through one
 * shared Converters instance in both directions.
 */
package com.cyvabex.data.local;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.EntityUpsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomDatabaseKt;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.cyvabex.data.model.VodItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

public final class VodItemDao_Impl implements VodItemDao {
    /**
     * Shared by every binder and reader to turn the backdropPath list into one text column and
     * back. A null string from fromList is stored as SQL NULL, and a NULL column is passed to
     * fromString as null.
     */
    private final Converters __converters = new Converters();
    /**
     * Database that every statement and query runs against. The adapters below are bound to it at
     * construction, so one DAO instance serves exactly one database.
     */
    private final RoomDatabase __db;
    /**
     * Plain update by primary key, used only by update(). Its OR ABORT clause makes a constraint
     * clash fail the statement instead of replacing or skipping the row.
     */
    private final EntityDeletionOrUpdateAdapter<VodItem> __updateAdapterOfVodItem;
    /**
     * Reusable DELETE statement. A caller must acquire it before use and release it afterwards, as
     * deleteAll does, so that later calls can share the same compiled statement.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;
    /**
     * Insert-or-update pair used by upsertAll. It tries the insert statement first and, when the
     * row's key already exists, runs the update statement for that item instead.
     */
    private final EntityUpsertionAdapter<VodItem> __upsertionAdapterOfVodItem;

    /**
     * Builds the write adapters once. Each one holds its SQL text and a bind method, and the
     * statement is compiled and reused whenever the adapter runs.
     */
    public VodItemDao_Impl(final RoomDatabase __db) {
        this.__db = __db;
        this.__updateAdapterOfVodItem = new EntityDeletionOrUpdateAdapter<VodItem>(__db) {
            @Override
            protected String createQuery() {
                // Eighteen placeholders: seventeen for the new column values and a final one for
                // the WHERE key, so streamId is bound twice (positions 1 and 18). Setting streamId
                // to the value it is matched on leaves the key unchanged.
                return "UPDATE OR ABORT `VodItem` SET `streamId` = ?,`name` = ?,`streamIcon` = ?,`added` = ?,`categoryId` = ?,`containerExtension` = ?,`plot` = ?,`backdropPath` = ?,`cover` = ?,`year` = ?,`rating` = ?,`director` = ?,`cast` = ?,`genre` = ?,`duration` = ?,`releaseDate` = ?,`type` = ? WHERE `streamId` = ?";
            }

            @Override
            protected void bind(SupportSQLiteStatement stmt, VodItem vodItem) {
                // Bind positions follow the column order in the query text. Adding or reordering a
                // column means changing the query and every bind index together. streamId, name,
                // streamIcon and categoryId are bound with no NULL branch, unlike the nullable
                // text columns that follow.
                stmt.bindLong(1, vodItem.getStreamId());
                stmt.bindString(2, vodItem.getName());
                stmt.bindString(3, vodItem.getStreamIcon());
                // Each nullable text field takes bindNull when absent, so the column holds SQL
                // NULL and the readers get null back through their isNull check.
                if (vodItem.getAdded() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, vodItem.getAdded());
                }
                stmt.bindString(5, vodItem.getCategoryId());
                if (vodItem.getContainerExtension() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, vodItem.getContainerExtension());
                }
                if (vodItem.getPlot() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, vodItem.getPlot());
                }
                // backdropPath is a list, so the converter first flattens it to one string. Only
                // that string, or NULL when the converter returns null, reaches the statement.
                String _tmp = VodItemDao_Impl.this.__converters.fromList(vodItem.getBackdropPath());
                if (_tmp == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, _tmp);
                }
                if (vodItem.getCover() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, vodItem.getCover());
                }
                if (vodItem.getYear() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, vodItem.getYear());
                }
                if (vodItem.getRating() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, vodItem.getRating());
                }
                if (vodItem.getDirector() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, vodItem.getDirector());
                }
                if (vodItem.getCast() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, vodItem.getCast());
                }
                if (vodItem.getGenre() == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, vodItem.getGenre());
                }
                if (vodItem.getDuration() == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, vodItem.getDuration());
                }
                if (vodItem.getReleaseDate() == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, vodItem.getReleaseDate());
                }
                if (vodItem.getType() == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, vodItem.getType());
                }
                // Position 18 fills the WHERE streamId = ? clause and so picks the row. An item
                // whose id is not in the table updates nothing and raises no error.
                stmt.bindLong(18, vodItem.getStreamId());
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // No WHERE clause, so every row of the table is removed.
                return "DELETE FROM VodItem";
            }
        };
        // The first adapter supplies the INSERT; the second supplies the UPDATE that runs when the
        // insert hits an existing key.
        this.__upsertionAdapterOfVodItem = new EntityUpsertionAdapter<>(new EntityInsertionAdapter<VodItem>(__db) {
            @Override
            protected String createQuery() {
                // Plain INSERT with no conflict clause, so a duplicate streamId raises a
                // constraint error. The upsertion adapter catches that error and switches to the
                // update statement below.
                return "INSERT INTO `VodItem` (`streamId`,`name`,`streamIcon`,`added`,`categoryId`,`containerExtension`,`plot`,`backdropPath`,`cover`,`year`,`rating`,`director`,`cast`,`genre`,`duration`,`releaseDate`,`type`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement stmt, VodItem vodItem) {
                // Same binding as the update adapter without the trailing key, since this INSERT
                // has no WHERE clause and only seventeen placeholders.
                stmt.bindLong(1, vodItem.getStreamId());
                stmt.bindString(2, vodItem.getName());
                stmt.bindString(3, vodItem.getStreamIcon());
                if (vodItem.getAdded() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, vodItem.getAdded());
                }
                // categoryId is stored as one text value. The multi-category readers treat that
                // value as a comma-separated list when they search it.
                stmt.bindString(5, vodItem.getCategoryId());
                if (vodItem.getContainerExtension() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, vodItem.getContainerExtension());
                }
                if (vodItem.getPlot() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, vodItem.getPlot());
                }
                // Converted exactly as in the update binders, so inserted and updated rows store
                // backdropPath in the same text form.
                String _tmp = VodItemDao_Impl.this.__converters.fromList(vodItem.getBackdropPath());
                if (_tmp == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, _tmp);
                }
                if (vodItem.getCover() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, vodItem.getCover());
                }
                if (vodItem.getYear() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, vodItem.getYear());
                }
                if (vodItem.getRating() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, vodItem.getRating());
                }
                if (vodItem.getDirector() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, vodItem.getDirector());
                }
                if (vodItem.getCast() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, vodItem.getCast());
                }
                if (vodItem.getGenre() == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, vodItem.getGenre());
                }
                if (vodItem.getDuration() == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, vodItem.getDuration());
                }
                if (vodItem.getReleaseDate() == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, vodItem.getReleaseDate());
                }
                if (vodItem.getType() == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, vodItem.getType());
                }
            }
        }, new EntityDeletionOrUpdateAdapter<VodItem>(__db) {
            @Override
            protected String createQuery() {
                // Update used on the conflict path of the upsert. It has no OR clause, so it uses
                // SQLite's default conflict behaviour, which also aborts the statement on a
                // constraint clash.
                return "UPDATE `VodItem` SET `streamId` = ?,`name` = ?,`streamIcon` = ?,`added` = ?,`categoryId` = ?,`containerExtension` = ?,`plot` = ?,`backdropPath` = ?,`cover` = ?,`year` = ?,`rating` = ?,`director` = ?,`cast` = ?,`genre` = ?,`duration` = ?,`releaseDate` = ?,`type` = ? WHERE `streamId` = ?";
            }

            @Override
            protected void bind(SupportSQLiteStatement stmt, VodItem vodItem) {
                // Binding mirrors the standalone update adapter, with the key again at position 18
                // to target the existing row.
                stmt.bindLong(1, vodItem.getStreamId());
                stmt.bindString(2, vodItem.getName());
                stmt.bindString(3, vodItem.getStreamIcon());
                if (vodItem.getAdded() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, vodItem.getAdded());
                }
                stmt.bindString(5, vodItem.getCategoryId());
                if (vodItem.getContainerExtension() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, vodItem.getContainerExtension());
                }
                if (vodItem.getPlot() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, vodItem.getPlot());
                }
                String _tmp = VodItemDao_Impl.this.__converters.fromList(vodItem.getBackdropPath());
                if (_tmp == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, _tmp);
                }
                if (vodItem.getCover() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, vodItem.getCover());
                }
                if (vodItem.getYear() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, vodItem.getYear());
                }
                if (vodItem.getRating() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, vodItem.getRating());
                }
                if (vodItem.getDirector() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, vodItem.getDirector());
                }
                if (vodItem.getCast() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, vodItem.getCast());
                }
                if (vodItem.getGenre() == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, vodItem.getGenre());
                }
                if (vodItem.getDuration() == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, vodItem.getDuration());
                }
                if (vodItem.getReleaseDate() == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, vodItem.getReleaseDate());
                }
                if (vodItem.getType() == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, vodItem.getType());
                }
                // Key for the WHERE clause. It equals position 1, so the row holding the clashing
                // streamId is the one that gets overwritten.
                stmt.bindLong(18, vodItem.getStreamId());
            }
        });
    }

    /**
     * Overwrites the row that has the same streamId as the item. CoroutinesRoom.execute with
     * inTransaction true runs the callable on the database's transaction executor and suspends the
     * caller until it finishes.
     */
    @Override
    public Object update(final VodItem item, Continuation<? super Unit> $completion) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // The transaction brackets the update so that setTransactionSuccessful commits it.
                // If handle throws, endTransaction in the finally rolls it back and the exception
                // reaches the caller.
                VodItemDao_Impl.this.__db.beginTransaction();
                try {
                    // handle binds the item with the update binder and executes the statement
                    // once. The affected-row count it produces is discarded here.
                    VodItemDao_Impl.this.__updateAdapterOfVodItem.handle(item);
                    VodItemDao_Impl.this.__db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    VodItemDao_Impl.this.__db.endTransaction();
                }
            }
        }, $completion);
    }

    /**
     * Runs the interface's default syncVodItems body inside withTransaction. Every DAO call it
     * makes therefore shares one transaction: either all take effect, or none do if it throws. The
     * lambda passes this instance, so the default body calls back into this class's methods.
     */
    @Override
    public Object syncVodItems(final List<VodItem> items, Continuation<? super Unit> $completion) {
        return RoomDatabaseKt.withTransaction(this.__db,
                continuation -> VodItemDao.DefaultImpls.syncVodItems(this, items, continuation), $completion);
    }

    /**
     * Empties the table. The shared statement is acquired before the transaction and released in
     * the outer finally, so it is handed back even when the delete or the commit throws.
     */
    @Override
    public Object deleteAll(Continuation<? super Unit> $completion) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                SupportSQLiteStatement _stmt = VodItemDao_Impl.this.__preparedStmtOfDeleteAll.acquire();
                try {
                    // The transaction opens after the statement is acquired and closes before it
                    // is released, so the statement is never returned to the pool while still in
                    // use.
                    VodItemDao_Impl.this.__db.beginTransaction();
                    try {
                        _stmt.executeUpdateDelete();
                        VodItemDao_Impl.this.__db.setTransactionSuccessful();
                        return Unit.INSTANCE;
                    } finally {
                        VodItemDao_Impl.this.__db.endTransaction();
                    }
                } finally {
                    VodItemDao_Impl.this.__preparedStmtOfDeleteAll.release(_stmt);
                }
            }
        }, $completion);
    }

    /**
     * Inserts or updates every item in one transaction, so a failure on any item rolls back the
     * whole batch. An empty list runs no statement and simply commits.
     */
    @Override
    public Object upsertAll(final List<VodItem> items, Continuation<? super Unit> $completion) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                VodItemDao_Impl.this.__db.beginTransaction();
                try {
                    // upsert walks the list in order. If two items share a streamId, the first is
                    // inserted and the second updates it, so the later item's values are the ones
                    // stored.
                    VodItemDao_Impl.this.__upsertionAdapterOfVodItem.upsert(items);
                    VodItemDao_Impl.this.__db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    VodItemDao_Impl.this.__db.endTransaction();
                }
            }
        }, $completion);
    }

    /**
     * Returns a Flow of the rows whose categoryId equals the argument exactly. Unlike
     * getItemsByMultiCategory, a row holding '5,12' does not match '5'. The query is built and
     * bound once here and reused every time the flow runs it.
     */
    @Override
    public Flow<List<VodItem>> getItemsByCategory(String categoryId) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM VodItem WHERE categoryId = ?", 1);
        _statement.bindString(1, categoryId);
        // Observing the VodItem table makes the flow re-run the callable after any write to that
        // table, such as upsertAll or deleteAll, and emit the new list. inTransaction false means
        // each run reads without a wrapping transaction.
        return CoroutinesRoom.createFlow(this.__db, false, new String[]{"VodItem"}, new Callable<List<VodItem>>() {
            @Override
            public List<VodItem> call() throws Exception {
                // DBUtil.query opens a cursor for the bound statement. The cursor is closed in
                // finally on every run, but the statement stays open for the next emission.
                Cursor _cursor = DBUtil.query(VodItemDao_Impl.this.__db, _statement, false, null);
                try {
                    // Column indexes are looked up by name once per query, not once per row.
                    // getColumnIndexOrThrow fails at once if the result lacks any of the seventeen
                    // columns the VodItem constructor needs.
                    int _cursorIndexOfStreamId = CursorUtil.getColumnIndexOrThrow(_cursor, "streamId");
                    int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    int _cursorIndexOfStreamIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "streamIcon");
                    int _cursorIndexOfAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "added");
                    int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryId");
                    int _cursorIndexOfContainerExtension = CursorUtil.getColumnIndexOrThrow(_cursor, "containerExtension");
                    int _cursorIndexOfPlot = CursorUtil.getColumnIndexOrThrow(_cursor, "plot");
                    int _cursorIndexOfBackdropPath = CursorUtil.getColumnIndexOrThrow(_cursor, "backdropPath");
                    int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "cover");
                    int _cursorIndexOfYear = CursorUtil.getColumnIndexOrThrow(_cursor, "year");
                    int _cursorIndexOfRating = CursorUtil.getColumnIndexOrThrow(_cursor, "rating");
                    int _cursorIndexOfDirector = CursorUtil.getColumnIndexOrThrow(_cursor, "director");
                    int _cursorIndexOfCast = CursorUtil.getColumnIndexOrThrow(_cursor, "cast");
                    int _cursorIndexOfGenre = CursorUtil.getColumnIndexOrThrow(_cursor, "genre");
                    int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
                    int _cursorIndexOfReleaseDate = CursorUtil.getColumnIndexOrThrow(_cursor, "releaseDate");
                    int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
                    // getCount sizes the list up front. The loop then builds one VodItem per row
                    // in cursor order, which this query leaves unspecified because it has no ORDER
                    // BY.
                    ArrayList<VodItem> _result = new ArrayList<>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        // streamId is read as an int, matching the int the VodItem constructor
                        // takes. The binders widen that int with bindLong when writing.
                        int _tmpStreamId = _cursor.getInt(_cursorIndexOfStreamId);
                        String _tmpName = _cursor.getString(_cursorIndexOfName);
                        String _tmpStreamIcon = _cursor.getString(_cursorIndexOfStreamIcon);
                        // Nullable columns are tested with isNull first, so SQL NULL becomes Java
                        // null. name, streamIcon and categoryId are read directly, because the
                        // binders above never write NULL for them.
                        String _tmpAdded = _cursor.isNull(_cursorIndexOfAdded) ? null : _cursor.getString(_cursorIndexOfAdded);
                        String _tmpCategoryId = _cursor.getString(_cursorIndexOfCategoryId);
                        String _tmpContainerExtension = _cursor.isNull(_cursorIndexOfContainerExtension) ? null : _cursor.getString(_cursorIndexOfContainerExtension);
                        String _tmpPlot = _cursor.isNull(_cursorIndexOfPlot) ? null : _cursor.getString(_cursorIndexOfPlot);
                        // The stored backdropPath text, or null for NULL, is turned back into a
                        // list by the same converter that wrote it.
                        List<String> _tmpBackdropPath = VodItemDao_Impl.this.__converters.fromString(_cursor.isNull(_cursorIndexOfBackdropPath) ? null : _cursor.getString(_cursorIndexOfBackdropPath));
                        String _tmpCover = _cursor.isNull(_cursorIndexOfCover) ? null : _cursor.getString(_cursorIndexOfCover);
                        String _tmpYear = _cursor.isNull(_cursorIndexOfYear) ? null : _cursor.getString(_cursorIndexOfYear);
                        String _tmpRating = _cursor.isNull(_cursorIndexOfRating) ? null : _cursor.getString(_cursorIndexOfRating);
                        String _tmpDirector = _cursor.isNull(_cursorIndexOfDirector) ? null : _cursor.getString(_cursorIndexOfDirector);
                        String _tmpCast = _cursor.isNull(_cursorIndexOfCast) ? null : _cursor.getString(_cursorIndexOfCast);
                        String _tmpGenre = _cursor.isNull(_cursorIndexOfGenre) ? null : _cursor.getString(_cursorIndexOfGenre);
                        String _tmpDuration = _cursor.isNull(_cursorIndexOfDuration) ? null : _cursor.getString(_cursorIndexOfDuration);
                        String _tmpReleaseDate = _cursor.isNull(_cursorIndexOfReleaseDate) ? null : _cursor.getString(_cursorIndexOfReleaseDate);
                        String _tmpType = _cursor.isNull(_cursorIndexOfType) ? null : _cursor.getString(_cursorIndexOfType);
                        // Constructor arguments follow the binders' column order, positions 1 to
                        // 17. A change to VodItem's fields must be matched here, in every other
                        // reader and in all three binders.
                        VodItem _item = new VodItem(_tmpStreamId, _tmpName, _tmpStreamIcon, _tmpAdded, _tmpCategoryId, _tmpContainerExtension, _tmpPlot, _tmpBackdropPath, _tmpCover, _tmpYear, _tmpRating, _tmpDirector, _tmpCast, _tmpGenre, _tmpDuration, _tmpReleaseDate, _tmpType);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            // The flow may re-run the query, so the statement is released only when the callable is collected.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * One-shot form of getItemsByCategory. It runs the same exact-match query but suspends and
     * returns a single list instead of a Flow.
     */
    @Override
    public Object getItemsByCategorySync(String categoryId, Continuation<? super List<VodItem>> $completion) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM VodItem WHERE categoryId = ?", 1);
        _statement.bindString(1, categoryId);
        // The cancellation signal lets a cancelled coroutine stop the query in progress.
        // inTransaction false runs it as a plain read.
        return CoroutinesRoom.execute(this.__db, false, DBUtil.createCancellationSignal(), new Callable<List<VodItem>>() {
            @Override
            public List<VodItem> call() throws Exception {
                Cursor _cursor = DBUtil.query(VodItemDao_Impl.this.__db, _statement, false, null);
                try {
                    int _cursorIndexOfStreamId = CursorUtil.getColumnIndexOrThrow(_cursor, "streamId");
                    int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    int _cursorIndexOfStreamIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "streamIcon");
                    int _cursorIndexOfAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "added");
                    int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryId");
                    int _cursorIndexOfContainerExtension = CursorUtil.getColumnIndexOrThrow(_cursor, "containerExtension");
                    int _cursorIndexOfPlot = CursorUtil.getColumnIndexOrThrow(_cursor, "plot");
                    int _cursorIndexOfBackdropPath = CursorUtil.getColumnIndexOrThrow(_cursor, "backdropPath");
                    int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "cover");
                    int _cursorIndexOfYear = CursorUtil.getColumnIndexOrThrow(_cursor, "year");
                    int _cursorIndexOfRating = CursorUtil.getColumnIndexOrThrow(_cursor, "rating");
                    int _cursorIndexOfDirector = CursorUtil.getColumnIndexOrThrow(_cursor, "director");
                    int _cursorIndexOfCast = CursorUtil.getColumnIndexOrThrow(_cursor, "cast");
                    int _cursorIndexOfGenre = CursorUtil.getColumnIndexOrThrow(_cursor, "genre");
                    int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
                    int _cursorIndexOfReleaseDate = CursorUtil.getColumnIndexOrThrow(_cursor, "releaseDate");
                    int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
                    // Pre-sized from the row count. When no row has that category the loop never
                    // runs, and an empty list, not null, is returned.
                    ArrayList<VodItem> _result = new ArrayList<>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        int _tmpStreamId = _cursor.getInt(_cursorIndexOfStreamId);
                        String _tmpName = _cursor.getString(_cursorIndexOfName);
                        String _tmpStreamIcon = _cursor.getString(_cursorIndexOfStreamIcon);
                        String _tmpAdded = _cursor.isNull(_cursorIndexOfAdded) ? null : _cursor.getString(_cursorIndexOfAdded);
                        String _tmpCategoryId = _cursor.getString(_cursorIndexOfCategoryId);
                        String _tmpContainerExtension = _cursor.isNull(_cursorIndexOfContainerExtension) ? null : _cursor.getString(_cursorIndexOfContainerExtension);
                        String _tmpPlot = _cursor.isNull(_cursorIndexOfPlot) ? null : _cursor.getString(_cursorIndexOfPlot);
                        List<String> _tmpBackdropPath = VodItemDao_Impl.this.__converters.fromString(_cursor.isNull(_cursorIndexOfBackdropPath) ? null : _cursor.getString(_cursorIndexOfBackdropPath));
                        String _tmpCover = _cursor.isNull(_cursorIndexOfCover) ? null : _cursor.getString(_cursorIndexOfCover);
                        String _tmpYear = _cursor.isNull(_cursorIndexOfYear) ? null : _cursor.getString(_cursorIndexOfYear);
                        String _tmpRating = _cursor.isNull(_cursorIndexOfRating) ? null : _cursor.getString(_cursorIndexOfRating);
                        String _tmpDirector = _cursor.isNull(_cursorIndexOfDirector) ? null : _cursor.getString(_cursorIndexOfDirector);
                        String _tmpCast = _cursor.isNull(_cursorIndexOfCast) ? null : _cursor.getString(_cursorIndexOfCast);
                        String _tmpGenre = _cursor.isNull(_cursorIndexOfGenre) ? null : _cursor.getString(_cursorIndexOfGenre);
                        String _tmpDuration = _cursor.isNull(_cursorIndexOfDuration) ? null : _cursor.getString(_cursorIndexOfDuration);
                        String _tmpReleaseDate = _cursor.isNull(_cursorIndexOfReleaseDate) ? null : _cursor.getString(_cursorIndexOfReleaseDate);
                        String _tmpType = _cursor.isNull(_cursorIndexOfType) ? null : _cursor.getString(_cursorIndexOfType);
                        VodItem _item = new VodItem(_tmpStreamId, _tmpName, _tmpStreamIcon, _tmpAdded, _tmpCategoryId, _tmpContainerExtension, _tmpPlot, _tmpBackdropPath, _tmpCover, _tmpYear, _tmpRating, _tmpDirector, _tmpCast, _tmpGenre, _tmpDuration, _tmpReleaseDate, _tmpType);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Both the cursor and the pooled statement are released here because this
                    // query runs exactly once. The statement must not be touched after release.
                    _cursor.close();
                    _statement.release();
                }
            }
        }, $completion);
    }

    /**
     * Returns the newest items, up to limit, whose categoryId list contains the argument and that
     * have an image to show, meaning a non-empty cover or streamIcon.
     */
    @Override
    public Object getItemsByMultiCategoryWithLimit(String categoryId, int limit, Continuation<? super List<VodItem>> $completion) {
        // The four category tests cover every place a value can sit in a comma-separated list: the
        // whole value, first, middle or last. For argument '12', the value '12' matches the first
        // test, '12,30' the second, '5,12,30' the third and '5,12' the fourth. '120' and '5,112'
        // match none, because a comma or the string edge must border the value. CAST makes the
        // sort numeric, so '1200' comes before '950', which a text sort would reverse.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("\n        SELECT * FROM VodItem \n        WHERE (categoryId = ? OR categoryId LIKE ? || ',%' OR categoryId LIKE '%,' || ? || ',%' OR categoryId LIKE '%,' || ?) \n        AND ((cover IS NOT NULL AND cover != '') OR (streamIcon IS NOT NULL AND streamIcon != '')) \n        ORDER BY CAST(added AS INTEGER) DESC \n        LIMIT ?\n    ", 5);
        // The same argument is bound to positions 1 to 4, one per category test. The count 5
        // passed to acquire must equal the number of placeholders, including LIMIT.
        _statement.bindString(1, categoryId);
        _statement.bindString(2, categoryId);
        _statement.bindString(3, categoryId);
        _statement.bindString(4, categoryId);
        // limit fills the LIMIT placeholder. A limit of 0 returns no rows, and in SQLite a
        // negative LIMIT means there is no upper bound.
        _statement.bindLong(5, limit);
        return CoroutinesRoom.execute(this.__db, false, DBUtil.createCancellationSignal(), new Callable<List<VodItem>>() {
            @Override
            public List<VodItem> call() throws Exception {
                Cursor _cursor = DBUtil.query(VodItemDao_Impl.this.__db, _statement, false, null);
                try {
                    int _cursorIndexOfStreamId = CursorUtil.getColumnIndexOrThrow(_cursor, "streamId");
                    int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    int _cursorIndexOfStreamIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "streamIcon");
                    int _cursorIndexOfAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "added");
                    int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryId");
                    int _cursorIndexOfContainerExtension = CursorUtil.getColumnIndexOrThrow(_cursor, "containerExtension");
                    int _cursorIndexOfPlot = CursorUtil.getColumnIndexOrThrow(_cursor, "plot");
                    int _cursorIndexOfBackdropPath = CursorUtil.getColumnIndexOrThrow(_cursor, "backdropPath");
                    int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "cover");
                    int _cursorIndexOfYear = CursorUtil.getColumnIndexOrThrow(_cursor, "year");
                    int _cursorIndexOfRating = CursorUtil.getColumnIndexOrThrow(_cursor, "rating");
                    int _cursorIndexOfDirector = CursorUtil.getColumnIndexOrThrow(_cursor, "director");
                    int _cursorIndexOfCast = CursorUtil.getColumnIndexOrThrow(_cursor, "cast");
                    int _cursorIndexOfGenre = CursorUtil.getColumnIndexOrThrow(_cursor, "genre");
                    int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
                    int _cursorIndexOfReleaseDate = CursorUtil.getColumnIndexOrThrow(_cursor, "releaseDate");
                    int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
                    // Rows arrive newest added first. A row whose added is NULL casts to NULL,
                    // which sorts after every numeric value in this descending order.
                    ArrayList<VodItem> _result = new ArrayList<>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        int _tmpStreamId = _cursor.getInt(_cursorIndexOfStreamId);
                        String _tmpName = _cursor.getString(_cursorIndexOfName);
                        String _tmpStreamIcon = _cursor.getString(_cursorIndexOfStreamIcon);
                        String _tmpAdded = _cursor.isNull(_cursorIndexOfAdded) ? null : _cursor.getString(_cursorIndexOfAdded);
                        String _tmpCategoryId = _cursor.getString(_cursorIndexOfCategoryId);
                        String _tmpContainerExtension = _cursor.isNull(_cursorIndexOfContainerExtension) ? null : _cursor.getString(_cursorIndexOfContainerExtension);
                        String _tmpPlot = _cursor.isNull(_cursorIndexOfPlot) ? null : _cursor.getString(_cursorIndexOfPlot);
                        List<String> _tmpBackdropPath = VodItemDao_Impl.this.__converters.fromString(_cursor.isNull(_cursorIndexOfBackdropPath) ? null : _cursor.getString(_cursorIndexOfBackdropPath));
                        String _tmpCover = _cursor.isNull(_cursorIndexOfCover) ? null : _cursor.getString(_cursorIndexOfCover);
                        String _tmpYear = _cursor.isNull(_cursorIndexOfYear) ? null : _cursor.getString(_cursorIndexOfYear);
                        String _tmpRating = _cursor.isNull(_cursorIndexOfRating) ? null : _cursor.getString(_cursorIndexOfRating);
                        String _tmpDirector = _cursor.isNull(_cursorIndexOfDirector) ? null : _cursor.getString(_cursorIndexOfDirector);
                        String _tmpCast = _cursor.isNull(_cursorIndexOfCast) ? null : _cursor.getString(_cursorIndexOfCast);
                        String _tmpGenre = _cursor.isNull(_cursorIndexOfGenre) ? null : _cursor.getString(_cursorIndexOfGenre);
                        String _tmpDuration = _cursor.isNull(_cursorIndexOfDuration) ? null : _cursor.getString(_cursorIndexOfDuration);
                        String _tmpReleaseDate = _cursor.isNull(_cursorIndexOfReleaseDate) ? null : _cursor.getString(_cursorIndexOfReleaseDate);
                        String _tmpType = _cursor.isNull(_cursorIndexOfType) ? null : _cursor.getString(_cursorIndexOfType);
                        VodItem _item = new VodItem(_tmpStreamId, _tmpName, _tmpStreamIcon, _tmpAdded, _tmpCategoryId, _tmpContainerExtension, _tmpPlot, _tmpBackdropPath, _tmpCover, _tmpYear, _tmpRating, _tmpDirector, _tmpCast, _tmpGenre, _tmpDuration, _tmpReleaseDate, _tmpType);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    _statement.release();
                }
            }
        }, $completion);
    }

    /**
     * Uses the same four-way comma-list match as the limited variant, without the image filter,
     * ordering or limit. It returns every row that lists the category, in whatever order SQLite
     * yields.
     */
    @Override
    public Object getItemsByMultiCategory(String categoryId, Continuation<? super List<VodItem>> $completion) {
        // Four placeholders, all bound to the same categoryId. Example: with rows '3', '3,9' and
        // '13', argument '3' returns the first two. '13' fails every pattern, since '3' is neither
        // the whole value nor bordered by a comma there.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM VodItem WHERE categoryId = ? OR categoryId LIKE ? || ',%' OR categoryId LIKE '%,' || ? || ',%' OR categoryId LIKE '%,' || ?", 4);
        _statement.bindString(1, categoryId);
        _statement.bindString(2, categoryId);
        _statement.bindString(3, categoryId);
        _statement.bindString(4, categoryId);
        return CoroutinesRoom.execute(this.__db, false, DBUtil.createCancellationSignal(), new Callable<List<VodItem>>() {
            @Override
            public List<VodItem> call() throws Exception {
                Cursor _cursor = DBUtil.query(VodItemDao_Impl.this.__db, _statement, false, null);
                try {
                    int _cursorIndexOfStreamId = CursorUtil.getColumnIndexOrThrow(_cursor, "streamId");
                    int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    int _cursorIndexOfStreamIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "streamIcon");
                    int _cursorIndexOfAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "added");
                    int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryId");
                    int _cursorIndexOfContainerExtension = CursorUtil.getColumnIndexOrThrow(_cursor, "containerExtension");
                    int _cursorIndexOfPlot = CursorUtil.getColumnIndexOrThrow(_cursor, "plot");
                    int _cursorIndexOfBackdropPath = CursorUtil.getColumnIndexOrThrow(_cursor, "backdropPath");
                    int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "cover");
                    int _cursorIndexOfYear = CursorUtil.getColumnIndexOrThrow(_cursor, "year");
                    int _cursorIndexOfRating = CursorUtil.getColumnIndexOrThrow(_cursor, "rating");
                    int _cursorIndexOfDirector = CursorUtil.getColumnIndexOrThrow(_cursor, "director");
                    int _cursorIndexOfCast = CursorUtil.getColumnIndexOrThrow(_cursor, "cast");
                    int _cursorIndexOfGenre = CursorUtil.getColumnIndexOrThrow(_cursor, "genre");
                    int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
                    int _cursorIndexOfReleaseDate = CursorUtil.getColumnIndexOrThrow(_cursor, "releaseDate");
                    int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
                    // Each matching row yields one VodItem. Because the four tests are ORed inside
                    // a single WHERE, a row that matches several of them still appears only once.
                    ArrayList<VodItem> _result = new ArrayList<>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        int _tmpStreamId = _cursor.getInt(_cursorIndexOfStreamId);
                        String _tmpName = _cursor.getString(_cursorIndexOfName);
                        String _tmpStreamIcon = _cursor.getString(_cursorIndexOfStreamIcon);
                        String _tmpAdded = _cursor.isNull(_cursorIndexOfAdded) ? null : _cursor.getString(_cursorIndexOfAdded);
                        String _tmpCategoryId = _cursor.getString(_cursorIndexOfCategoryId);
                        String _tmpContainerExtension = _cursor.isNull(_cursorIndexOfContainerExtension) ? null : _cursor.getString(_cursorIndexOfContainerExtension);
                        String _tmpPlot = _cursor.isNull(_cursorIndexOfPlot) ? null : _cursor.getString(_cursorIndexOfPlot);
                        List<String> _tmpBackdropPath = VodItemDao_Impl.this.__converters.fromString(_cursor.isNull(_cursorIndexOfBackdropPath) ? null : _cursor.getString(_cursorIndexOfBackdropPath));
                        String _tmpCover = _cursor.isNull(_cursorIndexOfCover) ? null : _cursor.getString(_cursorIndexOfCover);
                        String _tmpYear = _cursor.isNull(_cursorIndexOfYear) ? null : _cursor.getString(_cursorIndexOfYear);
                        String _tmpRating = _cursor.isNull(_cursorIndexOfRating) ? null : _cursor.getString(_cursorIndexOfRating);
                        String _tmpDirector = _cursor.isNull(_cursorIndexOfDirector) ? null : _cursor.getString(_cursorIndexOfDirector);
                        String _tmpCast = _cursor.isNull(_cursorIndexOfCast) ? null : _cursor.getString(_cursorIndexOfCast);
                        String _tmpGenre = _cursor.isNull(_cursorIndexOfGenre) ? null : _cursor.getString(_cursorIndexOfGenre);
                        String _tmpDuration = _cursor.isNull(_cursorIndexOfDuration) ? null : _cursor.getString(_cursorIndexOfDuration);
                        String _tmpReleaseDate = _cursor.isNull(_cursorIndexOfReleaseDate) ? null : _cursor.getString(_cursorIndexOfReleaseDate);
                        String _tmpType = _cursor.isNull(_cursorIndexOfType) ? null : _cursor.getString(_cursorIndexOfType);
                        VodItem _item = new VodItem(_tmpStreamId, _tmpName, _tmpStreamIcon, _tmpAdded, _tmpCategoryId, _tmpContainerExtension, _tmpPlot, _tmpBackdropPath, _tmpCover, _tmpYear, _tmpRating, _tmpDirector, _tmpCast, _tmpGenre, _tmpDuration, _tmpReleaseDate, _tmpType);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    _statement.release();
                }
            }
        }, $completion);
    }

    /**
     * Returns up to limit items that have a non-empty added value, newest first by the numeric
     * value of added.
     */
    @Override
    public Object getRecentVodItems(int limit, Continuation<? super List<VodItem>> $completion) {
        // Rows with NULL or empty added are dropped before sorting, so they never use up the
        // limit. Text that is not a number casts to 0 and sorts below any positive value. For
        // added values '950', '1200' and '30', the order is 1200, 950, 30.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM VodItem WHERE added IS NOT NULL AND added != '' ORDER BY CAST(added AS INTEGER) DESC LIMIT ?", 1);
        // Same LIMIT rules as above: 0 gives an empty list, and a negative value removes the cap.
        _statement.bindLong(1, limit);
        return CoroutinesRoom.execute(this.__db, false, DBUtil.createCancellationSignal(), new Callable<List<VodItem>>() {
            @Override
            public List<VodItem> call() throws Exception {
                Cursor _cursor = DBUtil.query(VodItemDao_Impl.this.__db, _statement, false, null);
                try {
                    int _cursorIndexOfStreamId = CursorUtil.getColumnIndexOrThrow(_cursor, "streamId");
                    int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    int _cursorIndexOfStreamIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "streamIcon");
                    int _cursorIndexOfAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "added");
                    int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryId");
                    int _cursorIndexOfContainerExtension = CursorUtil.getColumnIndexOrThrow(_cursor, "containerExtension");
                    int _cursorIndexOfPlot = CursorUtil.getColumnIndexOrThrow(_cursor, "plot");
                    int _cursorIndexOfBackdropPath = CursorUtil.getColumnIndexOrThrow(_cursor, "backdropPath");
                    int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "cover");
                    int _cursorIndexOfYear = CursorUtil.getColumnIndexOrThrow(_cursor, "year");
                    int _cursorIndexOfRating = CursorUtil.getColumnIndexOrThrow(_cursor, "rating");
                    int _cursorIndexOfDirector = CursorUtil.getColumnIndexOrThrow(_cursor, "director");
                    int _cursorIndexOfCast = CursorUtil.getColumnIndexOrThrow(_cursor, "cast");
                    int _cursorIndexOfGenre = CursorUtil.getColumnIndexOrThrow(_cursor, "genre");
                    int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
                    int _cursorIndexOfReleaseDate = CursorUtil.getColumnIndexOrThrow(_cursor, "releaseDate");
                    int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
                    ArrayList<VodItem> _result = new ArrayList<>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        int _tmpStreamId = _cursor.getInt(_cursorIndexOfStreamId);
                        String _tmpName = _cursor.getString(_cursorIndexOfName);
                        String _tmpStreamIcon = _cursor.getString(_cursorIndexOfStreamIcon);
                        String _tmpAdded = _cursor.isNull(_cursorIndexOfAdded) ? null : _cursor.getString(_cursorIndexOfAdded);
                        String _tmpCategoryId = _cursor.getString(_cursorIndexOfCategoryId);
                        String _tmpContainerExtension = _cursor.isNull(_cursorIndexOfContainerExtension) ? null : _cursor.getString(_cursorIndexOfContainerExtension);
                        String _tmpPlot = _cursor.isNull(_cursorIndexOfPlot) ? null : _cursor.getString(_cursorIndexOfPlot);
                        List<String> _tmpBackdropPath = VodItemDao_Impl.this.__converters.fromString(_cursor.isNull(_cursorIndexOfBackdropPath) ? null : _cursor.getString(_cursorIndexOfBackdropPath));
                        String _tmpCover = _cursor.isNull(_cursorIndexOfCover) ? null : _cursor.getString(_cursorIndexOfCover);
                        String _tmpYear = _cursor.isNull(_cursorIndexOfYear) ? null : _cursor.getString(_cursorIndexOfYear);
                        String _tmpRating = _cursor.isNull(_cursorIndexOfRating) ? null : _cursor.getString(_cursorIndexOfRating);
                        String _tmpDirector = _cursor.isNull(_cursorIndexOfDirector) ? null : _cursor.getString(_cursorIndexOfDirector);
                        String _tmpCast = _cursor.isNull(_cursorIndexOfCast) ? null : _cursor.getString(_cursorIndexOfCast);
                        String _tmpGenre = _cursor.isNull(_cursorIndexOfGenre) ? null : _cursor.getString(_cursorIndexOfGenre);
                        String _tmpDuration = _cursor.isNull(_cursorIndexOfDuration) ? null : _cursor.getString(_cursorIndexOfDuration);
                        String _tmpReleaseDate = _cursor.isNull(_cursorIndexOfReleaseDate) ? null : _cursor.getString(_cursorIndexOfReleaseDate);
                        String _tmpType = _cursor.isNull(_cursorIndexOfType) ? null : _cursor.getString(_cursorIndexOfType);
                        // Rows are appended in query order, so the list keeps the newest-first
                        // ordering and holds at most limit items.
                        VodItem _item = new VodItem(_tmpStreamId, _tmpName, _tmpStreamIcon, _tmpAdded, _tmpCategoryId, _tmpContainerExtension, _tmpPlot, _tmpBackdropPath, _tmpCover, _tmpYear, _tmpRating, _tmpDirector, _tmpCast, _tmpGenre, _tmpDuration, _tmpReleaseDate, _tmpType);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    _statement.release();
                }
            }
        }, $completion);
    }

    /**
     * Looks up one item by its key. Suspends and returns null when no row has that streamId.
     */
    @Override
    public Object getItemById(int streamId, Continuation<? super VodItem> $completion) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM VodItem WHERE streamId = ?", 1);
        // The int id is widened to long for binding, the same way the binders store streamId.
        _statement.bindLong(1, streamId);
        return CoroutinesRoom.execute(this.__db, false, DBUtil.createCancellationSignal(), new Callable<VodItem>() {
            @Override
            public VodItem call() throws Exception {
                VodItem _result;
                Cursor _cursor = DBUtil.query(VodItemDao_Impl.this.__db, _statement, false, null);
                try {
                    int _cursorIndexOfStreamId = CursorUtil.getColumnIndexOrThrow(_cursor, "streamId");
                    int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    int _cursorIndexOfStreamIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "streamIcon");
                    int _cursorIndexOfAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "added");
                    int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryId");
                    int _cursorIndexOfContainerExtension = CursorUtil.getColumnIndexOrThrow(_cursor, "containerExtension");
                    int _cursorIndexOfPlot = CursorUtil.getColumnIndexOrThrow(_cursor, "plot");
                    int _cursorIndexOfBackdropPath = CursorUtil.getColumnIndexOrThrow(_cursor, "backdropPath");
                    int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "cover");
                    int _cursorIndexOfYear = CursorUtil.getColumnIndexOrThrow(_cursor, "year");
                    int _cursorIndexOfRating = CursorUtil.getColumnIndexOrThrow(_cursor, "rating");
                    int _cursorIndexOfDirector = CursorUtil.getColumnIndexOrThrow(_cursor, "director");
                    int _cursorIndexOfCast = CursorUtil.getColumnIndexOrThrow(_cursor, "cast");
                    int _cursorIndexOfGenre = CursorUtil.getColumnIndexOrThrow(_cursor, "genre");
                    int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
                    int _cursorIndexOfReleaseDate = CursorUtil.getColumnIndexOrThrow(_cursor, "releaseDate");
                    int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
                    // moveToFirst reads only the first row. streamId is the key the update
                    // statements match on, so at most one row is expected, and an empty cursor
                    // leaves the result null.
                    if (_cursor.moveToFirst()) {
                        int _tmpStreamId = _cursor.getInt(_cursorIndexOfStreamId);
                        String _tmpName = _cursor.getString(_cursorIndexOfName);
                        String _tmpStreamIcon = _cursor.getString(_cursorIndexOfStreamIcon);
                        String _tmpAdded = _cursor.isNull(_cursorIndexOfAdded) ? null : _cursor.getString(_cursorIndexOfAdded);
                        String _tmpCategoryId = _cursor.getString(_cursorIndexOfCategoryId);
                        String _tmpContainerExtension = _cursor.isNull(_cursorIndexOfContainerExtension) ? null : _cursor.getString(_cursorIndexOfContainerExtension);
                        String _tmpPlot = _cursor.isNull(_cursorIndexOfPlot) ? null : _cursor.getString(_cursorIndexOfPlot);
                        List<String> _tmpBackdropPath = VodItemDao_Impl.this.__converters.fromString(_cursor.isNull(_cursorIndexOfBackdropPath) ? null : _cursor.getString(_cursorIndexOfBackdropPath));
                        String _tmpCover = _cursor.isNull(_cursorIndexOfCover) ? null : _cursor.getString(_cursorIndexOfCover);
                        String _tmpYear = _cursor.isNull(_cursorIndexOfYear) ? null : _cursor.getString(_cursorIndexOfYear);
                        String _tmpRating = _cursor.isNull(_cursorIndexOfRating) ? null : _cursor.getString(_cursorIndexOfRating);
                        String _tmpDirector = _cursor.isNull(_cursorIndexOfDirector) ? null : _cursor.getString(_cursorIndexOfDirector);
                        String _tmpCast = _cursor.isNull(_cursorIndexOfCast) ? null : _cursor.getString(_cursorIndexOfCast);
                        String _tmpGenre = _cursor.isNull(_cursorIndexOfGenre) ? null : _cursor.getString(_cursorIndexOfGenre);
                        String _tmpDuration = _cursor.isNull(_cursorIndexOfDuration) ? null : _cursor.getString(_cursorIndexOfDuration);
                        String _tmpReleaseDate = _cursor.isNull(_cursorIndexOfReleaseDate) ? null : _cursor.getString(_cursorIndexOfReleaseDate);
                        String _tmpType = _cursor.isNull(_cursorIndexOfType) ? null : _cursor.getString(_cursorIndexOfType);
                        // Built only when a row exists. Otherwise the else branch sets null, and
                        // the suspend call resumes with that null.
                        _result = new VodItem(_tmpStreamId, _tmpName, _tmpStreamIcon, _tmpAdded, _tmpCategoryId, _tmpContainerExtension, _tmpPlot, _tmpBackdropPath, _tmpCover, _tmpYear, _tmpRating, _tmpDirector, _tmpCast, _tmpGenre, _tmpDuration, _tmpReleaseDate, _tmpType);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    _statement.release();
                }
            }
        }, $completion);
    }

    /**
     * Reads the whole table into memory as one list. There is no ORDER BY, so callers must not
     * rely on row order.
     */
    @Override
    public Object getAll(Continuation<? super List<VodItem>> $completion) {
        // The query has no arguments, so it is acquired with a placeholder count of zero.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM VodItem", 0);
        return CoroutinesRoom.execute(this.__db, false, DBUtil.createCancellationSignal(), new Callable<List<VodItem>>() {
            @Override
            public List<VodItem> call() throws Exception {
                Cursor _cursor = DBUtil.query(VodItemDao_Impl.this.__db, _statement, false, null);
                try {
                    int _cursorIndexOfStreamId = CursorUtil.getColumnIndexOrThrow(_cursor, "streamId");
                    int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    int _cursorIndexOfStreamIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "streamIcon");
                    int _cursorIndexOfAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "added");
                    int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryId");
                    int _cursorIndexOfContainerExtension = CursorUtil.getColumnIndexOrThrow(_cursor, "containerExtension");
                    int _cursorIndexOfPlot = CursorUtil.getColumnIndexOrThrow(_cursor, "plot");
                    int _cursorIndexOfBackdropPath = CursorUtil.getColumnIndexOrThrow(_cursor, "backdropPath");
                    int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "cover");
                    int _cursorIndexOfYear = CursorUtil.getColumnIndexOrThrow(_cursor, "year");
                    int _cursorIndexOfRating = CursorUtil.getColumnIndexOrThrow(_cursor, "rating");
                    int _cursorIndexOfDirector = CursorUtil.getColumnIndexOrThrow(_cursor, "director");
                    int _cursorIndexOfCast = CursorUtil.getColumnIndexOrThrow(_cursor, "cast");
                    int _cursorIndexOfGenre = CursorUtil.getColumnIndexOrThrow(_cursor, "genre");
                    int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
                    int _cursorIndexOfReleaseDate = CursorUtil.getColumnIndexOrThrow(_cursor, "releaseDate");
                    int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
                    // Sized to the full row count. Each row costs one VodItem plus a converted
                    // backdropPath list, so memory grows with the size of the table.
                    ArrayList<VodItem> _result = new ArrayList<>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        int _tmpStreamId = _cursor.getInt(_cursorIndexOfStreamId);
                        String _tmpName = _cursor.getString(_cursorIndexOfName);
                        String _tmpStreamIcon = _cursor.getString(_cursorIndexOfStreamIcon);
                        String _tmpAdded = _cursor.isNull(_cursorIndexOfAdded) ? null : _cursor.getString(_cursorIndexOfAdded);
                        String _tmpCategoryId = _cursor.getString(_cursorIndexOfCategoryId);
                        String _tmpContainerExtension = _cursor.isNull(_cursorIndexOfContainerExtension) ? null : _cursor.getString(_cursorIndexOfContainerExtension);
                        String _tmpPlot = _cursor.isNull(_cursorIndexOfPlot) ? null : _cursor.getString(_cursorIndexOfPlot);
                        List<String> _tmpBackdropPath = VodItemDao_Impl.this.__converters.fromString(_cursor.isNull(_cursorIndexOfBackdropPath) ? null : _cursor.getString(_cursorIndexOfBackdropPath));
                        String _tmpCover = _cursor.isNull(_cursorIndexOfCover) ? null : _cursor.getString(_cursorIndexOfCover);
                        String _tmpYear = _cursor.isNull(_cursorIndexOfYear) ? null : _cursor.getString(_cursorIndexOfYear);
                        String _tmpRating = _cursor.isNull(_cursorIndexOfRating) ? null : _cursor.getString(_cursorIndexOfRating);
                        String _tmpDirector = _cursor.isNull(_cursorIndexOfDirector) ? null : _cursor.getString(_cursorIndexOfDirector);
                        String _tmpCast = _cursor.isNull(_cursorIndexOfCast) ? null : _cursor.getString(_cursorIndexOfCast);
                        String _tmpGenre = _cursor.isNull(_cursorIndexOfGenre) ? null : _cursor.getString(_cursorIndexOfGenre);
                        String _tmpDuration = _cursor.isNull(_cursorIndexOfDuration) ? null : _cursor.getString(_cursorIndexOfDuration);
                        String _tmpReleaseDate = _cursor.isNull(_cursorIndexOfReleaseDate) ? null : _cursor.getString(_cursorIndexOfReleaseDate);
                        String _tmpType = _cursor.isNull(_cursorIndexOfType) ? null : _cursor.getString(_cursorIndexOfType);
                        VodItem _item = new VodItem(_tmpStreamId, _tmpName, _tmpStreamIcon, _tmpAdded, _tmpCategoryId, _tmpContainerExtension, _tmpPlot, _tmpBackdropPath, _tmpCover, _tmpYear, _tmpRating, _tmpDirector, _tmpCast, _tmpGenre, _tmpDuration, _tmpReleaseDate, _tmpType);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    _statement.release();
                }
            }
        }, $completion);
    }

    /**
     * Returns only the keys and skips the seventeen-column mapping of the full readers, so a
     * caller can compare stored ids without building VodItem objects.
     */
    @Override
    public Object getAllStreamIds(Continuation<? super List<Integer>> $completion) {
        // Selects a single column, so the cursor has only index 0.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT streamId FROM VodItem", 0);
        return CoroutinesRoom.execute(this.__db, false, DBUtil.createCancellationSignal(), new Callable<List<Integer>>() {
            @Override
            public List<Integer> call() throws Exception {
                Cursor _cursor = DBUtil.query(VodItemDao_Impl.this.__db, _statement, false, null);
                try {
                    ArrayList<Integer> _result = new ArrayList<>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        // Index 0 is the streamId column selected above. Each value is boxed into
                        // an Integer for the list.
                        _result.add(Integer.valueOf(_cursor.getInt(0)));
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    _statement.release();
                }
            }
        }, $completion);
    }

    /**
     * Deletes the rows whose streamId appears in the list. The IN clause is rebuilt on each call
     * because the number of placeholders depends on the input.
     */
    @Override
    public Object deleteItemsByIds(final List<Integer> streamIds, Continuation<? super Unit> $completion) {
        return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                StringBuilder _stringBuilder = StringUtil.newStringBuilder();
                _stringBuilder.append("DELETE FROM VodItem WHERE streamId IN (");
                // One placeholder per id: for ids [4, 7, 9] the SQL becomes DELETE FROM VodItem
                // WHERE streamId IN (?,?,?). The number of ids is bounded by SQLite's limit on
                // host parameters per statement.
                StringUtil.appendPlaceholders(_stringBuilder, streamIds.size());
                _stringBuilder.append(")");
                // Compiled fresh on each call rather than shared, because the statement text
                // changes with the list length.
                SupportSQLiteStatement _stmt = VodItemDao_Impl.this.__db.compileStatement(_stringBuilder.toString());
                int _argIndex = 1;
                // Binding starts at 1 and follows list order. A duplicate id just repeats a value
                // in the IN list, and the row is deleted once. Unboxing with intValue means a null
                // element throws before any delete runs.
                for (Integer _streamId : streamIds) {
                    _stmt.bindLong(_argIndex, _streamId.intValue());
                    _argIndex++;
                }
                // All binding happens before the transaction opens, so only the delete itself is
                // committed or rolled back.
                VodItemDao_Impl.this.__db.beginTransaction();
                try {
                    _stmt.executeUpdateDelete();
                    VodItemDao_Impl.this.__db.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    VodItemDao_Impl.this.__db.endTransaction();
                }
            }
        }, $completion);
    }

    /**
     * Returns an empty list: no converter instances are supplied from outside, because the
     * Converters used here come from the field initializer above.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
