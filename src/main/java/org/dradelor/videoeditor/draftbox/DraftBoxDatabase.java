/*
 * Stores draft records in the drafbox_prj table through a DbHelper. Each method opens its own
 * database handle from the helper, runs one SQL statement with bound arguments and closes the
 * handle on its normal path. No connection is kept between calls. Rows map column by column onto
 * DraftBoxEntity fields: draf_id, file_path, editor_time, show_pic_path and show_time. Reads come
 * in pages ordered newest show_time first, and the max-id lookup lets callers learn or predict
 * draft ids.
 */
package org.dradelor.videoeditor.draftbox;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obsavel.videoeditor.db.DbHelper;

import java.util.ArrayList;
import java.util.List;

public class DraftBoxDatabase {

    private DbHelper dbHelper = null;

    public DraftBoxDatabase(Context context) {
        dbHelper = new DbHelper(context);
    }

    /**
     * A draftId of 0 means no id has been chosen yet, so the first statement leaves draf_id out
     * and the table supplies it. Any other id is written as given, e.g. draftId 7 inserts a row
     * with draf_id 7.
     */
    public void insertDraft(DraftBoxEntity draft) {
        SQLiteDatabase db = dbHelper.getWritableDb();
        if (draft.draftId == 0) {
            db.execSQL(
                    "insert into drafbox_prj(file_path, editor_time, show_pic_path,show_time) values(?,?,?,?)",
                    new Object[]{draft.filePath, draft.editorTime,
                            draft.showPicPath, draft.showTime});
        } else {
            db.execSQL(
                    "insert into drafbox_prj(draf_id,file_path, editor_time, show_pic_path,show_time) values(?,?,?,?,?)",
                    new Object[]{draft.draftId, draft.filePath,
                            draft.editorTime, draft.showPicPath, draft.showTime});
        }

        if (db != null) {
            db.close();
        }
    }

    /**
     * If no row has this id, the statement matches nothing and the table is unchanged.
     */
    public void deleteDraftById(Integer draftId) {
        SQLiteDatabase db = dbHelper.getWritableDb();
        db.execSQL("delete from drafbox_prj where draf_id=?",
                new Object[]{draftId});
        if (db != null) {
            db.close();
        }
    }

    /**
     * The row is matched by draft.draftId, so the entity must carry the id of an existing row.
     * Otherwise no row is changed and no error is raised.
     */
    public void updateDraftRecord(DraftBoxEntity draft) {
        SQLiteDatabase db = dbHelper.getWritableDb();
        db.execSQL(
                "update drafbox_prj set file_path=?,editor_time=?,show_pic_path=?,show_time=? where draf_id=?",
                new Object[]{draft.filePath, draft.editorTime,
                        draft.showPicPath, draft.showTime, draft.draftId});
        if (db != null) {
            db.close();
        }
    }

    /**
     * offset and numberPerPage fill SQLite's "limit offset,count" form, e.g. offset 20 and
     * numberPerPage 10 return the 21st to 30th rows by descending show_time. A page past the end
     * yields an empty list.
     */
    public List<DraftBoxEntity> queryDrafts(int offset, int numberPerPage) {
        List<DraftBoxEntity> result = new ArrayList<DraftBoxEntity>();
        SQLiteDatabase db = dbHelper.getReadableDb();
        Cursor cursor = db.rawQuery(
                "select * from drafbox_prj order by show_time desc limit ?,?",
                new String[]{String.valueOf(offset),
                        String.valueOf(numberPerPage)});
        while (cursor.moveToNext()) {
            DraftBoxEntity draft = new DraftBoxEntity();
            // Columns are looked up by name for every row, so a changed column order in the table
            // does not affect the mapping.
            draft.draftId = cursor.getInt(cursor.getColumnIndex("draf_id"));
            draft.filePath = cursor.getString(cursor.getColumnIndex("file_path"));
            draft.editorTime = cursor.getLong(cursor.getColumnIndex("editor_time"));
            draft.showPicPath = cursor.getString(cursor.getColumnIndex("show_pic_path"));
            draft.showTime = cursor.getLong(cursor.getColumnIndex("show_time"));
            result.add(draft);
        }
        cursor.close();

        if (db != null) {
            db.close();
        }

        return  result;
    }

    public int getDraftCount() {
        SQLiteDatabase db = dbHelper.getReadableDb();
        // count(*) always returns exactly one row, so moveToFirst and getInt(0) read it without
        // checking for an empty cursor.
        Cursor cursor = db.rawQuery("select count(*) from drafbox_prj", null);
        cursor.moveToFirst();
        int retCnt=cursor.getInt(0);
        cursor.close();

        if (db != null) {
            db.close();
        }

        return retCnt;
    }

    /**
     * The manager uses this right after an insert to read the id the new row received, or adds 1
     * to it to pick the next id. Any exception is logged and reported as 0.
     */
    public int getMaxDraftId() {
        int result=0;
        try {
            SQLiteDatabase db = dbHelper.getReadableDb();
            Cursor cursor = db.rawQuery("select max(draf_id) from drafbox_prj", null);
            cursor.moveToFirst();
            result = cursor.getInt(0);
            cursor.close();
            if (db != null) {
                db.close();
            }
        }catch (Exception e){
            e.printStackTrace();
            result = 0;
        }
        return  result;
    }

}
