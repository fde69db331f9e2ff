/*
 * Sets up the app's own database, which holds the user's remark tables, and installs two bundled
 * read-mostly databases next to it. The constructor also records the directory that contains the
 * databases folder in Utils.LUNAR_DATABASE_PATH. JingluoService, JingluoTestService and
 * LunarDatabase build their file paths from that field, so a DBOpenHelper must be constructed
 * before they are used. On first creation the bundled files are copied and the three remark tables
 * are made. On upgrade, the old version number picks which schema steps run before the bundled
 * files are copied again.
 */
package com.bridera.jingluoys.dbservice;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bridera.jingluoys.util.Utils;
import com.lanhe.jingluoys.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class DBOpenHelper extends SQLiteOpenHelper {
    private Context context;
    private static DBOpenHelper mInstance = null ;
    public DBOpenHelper(Context context) {
        super(context, Utils.DATABASE_NAME, null, Utils.DATABASE_VERSION);
        this.context = context;
        // getDatabasePath gives a file inside the databases folder, so taking the parent twice
        // yields the folder above it; the other classes append "/databases/<name>.db" to this
        // value.
        Utils.LUNAR_DATABASE_PATH = context.getDatabasePath(Utils.DB_DATA).getParentFile().getParent();
    }

    /**
     * The instance is created once and then shared, so the Context given on the first call is the
     * one kept; synchronized stops two threads from each building one.
     */
    public static synchronized DBOpenHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new DBOpenHelper(context);
        }
        return mInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
//		拷贝数据库
        copyDatabase();
        // Fresh installs get the full remark schema directly, including the createtime and
        // pictures columns that the upgrade path has to add with ALTER TABLE.
        db.execSQL("create table if not exists xuewei_remarks(id integer primary key AUTOINCREMENT,content varchar,xuewei_name varchar,createtime varchar,pictures varchar)");
        db.execSQL("create table if not exists remarksbackup(id integer primary key autoincrement,createtime long,sync_type integer)");
        db.execSQL("CREATE TABLE if not exists remarksfile_table (id integer primary key autoincrement,filepath varchar,filelength long,sync_type integer)");

    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Cases fall through on purpose. Example: oldVersion 2 creates xuewei_remarks, then runs
        // every case-3 step, copies, and breaks. Versions 4 and 5 only recopy the bundled files,
        // and any other version does nothing.
        switch (oldVersion) {
            case 5:
            case 4:
                copyDatabase();
                break;
            case 2:
            case 1:
                // This older form of the table lacks createtime and pictures, which the ALTER
                // statements below then add.
                db.execSQL("create table if not exists xuewei_remarks(id integer primary key AUTOINCREMENT,content varchar,xuewei_name varchar)");
            case 3:
                db.execSQL("CREATE TABLE if not exists remarksfile_table (id integer primary key autoincrement,filepath varchar,filelength long,sync_type integer)");
                db.execSQL("create table if not exists remarksbackup(id integer primary key autoincrement,createtime long,sync_type integer)");
                // ALTER TABLE here assumes the columns are absent, which holds for the table
                // created above or one left by version 1 to 3.
                db.execSQL("alter table xuewei_remarks add createtime varchar");
                db.execSQL("alter table xuewei_remarks add pictures varchar");
                Cursor cursor = null;
                try {
                    cursor = db.rawQuery("select xuewei_name from xuewei_remarks ",null);
                    if (cursor != null && cursor.getCount() > 0) {
                        while (cursor.moveToNext()) {
                            // Each row read gets its own timestamp. The UPDATE matches by name, so
                            // rows sharing a name are all overwritten with the time of the last
                            // such row read. One remarksbackup row with sync_type 3 is added per
                            // row read.
                            long time = System.currentTimeMillis();
                            String xuewei_name = cursor.getString(cursor.getColumnIndex("xuewei_name"));
                            db.execSQL("update xuewei_remarks set createtime=? where xuewei_name=? ", new String[]{""+time,""+xuewei_name});
                            db.execSQL("insert into remarksbackup(createtime,sync_type) values(?,?)", new String[]{""+time,"3"});
                        }
                    }
                }catch (Exception e){
                }finally {
                    // Any failure during the backfill is swallowed, and the upgrade still goes on
                    // to recopy the bundled files.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                // Run after the schema steps so the bundled files are refreshed for upgrades from
                // version 1 to 3 as well.
                copyDatabase();
                break;
            default:
                break;
        }
    }

    /**
     * Any failure is only logged; the streams are closed either way. The 1024-byte buffer loop
     * stops when read returns 0 or -1.
     */
    private void copyDatabase() {
        // FileOutputStream truncates the target, so any existing copy of this file is fully
        // replaced by the bundled resource.
        File dbFile = context.getDatabasePath("jingluo_data.db");
        try (InputStream dbInto = context.getResources().openRawResource(R.raw.jingluo_data);
             FileOutputStream out = new FileOutputStream(dbFile)) {
            byte[] buffer = new byte[1024];
            int length = 0;
            while ((length = dbInto.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The second file has its own try block, so a failed first copy does not stop this one.
        dbFile = context.getDatabasePath("bcalendar.db");
        try (InputStream dbInto = context.getResources().openRawResource(R.raw.bcalendar);
             FileOutputStream out = new FileOutputStream(dbFile)) {
            byte[] buffer = new byte[1024];
            int length = 0;
            while ((length = dbInto.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
