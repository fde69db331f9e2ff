/*
 * Reads and writes a bundled SQLite database through one connection opened in the constructor.
 * Query methods each bind their arguments into one rawQuery, turn every result row into a domain
 * object (Xinjing, Xuewei, XueweiTu, ZhongYi or Notice), close the cursor and then call close().
 * After any query, db is null, so a second call on the same instance has no connection. The
 * insert, delete and update methods run execSQL on the same connection and do not close it. A
 * query returns an empty list when no row matches and null only if rawQuery gives no cursor.
 */
package com.bridera.jingluo.dbservice;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bridera.jingluo.domian.Notice;
import com.bridera.jingluo.domian.Xinjing;
import com.bridera.jingluo.domian.Xuewei;
import com.bridera.jingluoys.domian.XueweiTu;
import com.bridera.jingluoys.domian.ZhongYi;
import com.bridera.jingluo.util.DBManager;
import com.bridera.jingluo.util.Info;

import java.util.ArrayList;
import java.util.List;

public class JingluoService {

	/**
	 * Keeps the helper that opened the file; only the constructor uses it.
	 */
	private DBManager dbManager;
	/**
	 * Shared by every method; close() sets it to null once it has been closed.
	 */
	private SQLiteDatabase db;

	/**
	 * Opens the bundled database file under Info.DB_PATH. The connection lives in this instance
	 * until a query method, or after a write the caller, closes it.
	 */
	public JingluoService(Context context) {
		dbManager = new DBManager(context);
		// The file is looked up as Info.DB_PATH + "/databases/album.db".
		String DB_NAME = "album.db";
		this.db = dbManager.openDatabase_jingluo(Info.DB_PATH + "/databases/"
				+ DB_NAME);
	}

	public List<Xinjing> findAllXingjing() {
		List<Xinjing> xingjing_list = new ArrayList<Xinjing>();
		// Rows come back sorted by the orders column, ascending, not by id; locked is read as an
		// int flag.
		Cursor cursor = db.rawQuery(
				"select id,name,locked from  detaildata  order by orders asc",
				null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				xingjing_list.add(new Xinjing(cursor.getInt(cursor
						.getColumnIndex("id")), cursor.getString(cursor
						.getColumnIndex("name")), cursor.getInt(cursor
						.getColumnIndex("locked"))));
			}

			// The cursor is closed before the connection because it reads from that connection.
			if (!cursor.isClosed()) {
				cursor.close();
			}
			this.close();
			return xingjing_list;
		} else {
			this.close();
			return null;
		}
	}

	public List<Xinjing> findTime(String name) {
		List<Xinjing> xingjing_list = new ArrayList<Xinjing>();
		// The name must match exactly; every row with that name is returned, so the list can hold
		// more than one entry.
		Cursor cursor = db.rawQuery(
				"select time ,prompt from  detaildata where name = ?",
				new String[] { name });
		if (cursor != null) {
			while (cursor.moveToNext()) {
				xingjing_list.add(new Xinjing(cursor.getString(cursor
						.getColumnIndex("time")), cursor.getString(cursor
						.getColumnIndex("prompt"))));
			}

			if (!cursor.isClosed()) {
				cursor.close();
			}
			this.close();
			return xingjing_list;
		} else {
			this.close();
			return null;
		}
	}

	public List<Xinjing> findZongsuByID(int id) {
		List<Xinjing> xingjing_list = new ArrayList<Xinjing>();
		Cursor cursor = db
				.rawQuery(
						"select letter,detailName,attend  from  detaildata where id = ?",
						new String[] { "" + id });
		if (cursor != null) {
			while (cursor.moveToNext()) {
				xingjing_list.add(new Xinjing(cursor.getString(cursor
						.getColumnIndex("letter")), cursor.getString(cursor
						.getColumnIndex("detailName")), cursor.getString(cursor
						.getColumnIndex("attend"))));
			}

			if (!cursor.isClosed()) {
				cursor.close();
			}
			this.close();
			return xingjing_list;
		} else {
			this.close();
			return null;
		}
	}

	public List<Xuewei> findXueWeiByID(int id) {
		List<Xuewei> xuewei_list = new ArrayList<Xuewei>();
		Cursor cursor = db
				.rawQuery(
						"select id,name,introduce , abs(substr(nameid,0,length(nameid))) as namee from (select id ,name,introduce,type ,trim(substr(name,2,3)) as nameid  from xdsm  where type = ? )  order by namee asc",
						new String[] { "" + id });

		if (cursor != null) {
			while (cursor.moveToNext()) {
				xuewei_list.add(new Xuewei(cursor.getInt(cursor
						.getColumnIndex("id")), cursor.getString(cursor
						.getColumnIndex("name")), cursor.getString(cursor
						.getColumnIndex("introduce"))));
			}

			if (!cursor.isClosed()) {
				cursor.close();
			}
			this.close();
			return xuewei_list;
		} else {
			this.close();
			return null;
		}
	}

	public List<Xuewei> findXueWeidetailByID(int id) {
		List<Xuewei> xuewei_list = new ArrayList<Xuewei>();
		Cursor cursor = db
				.rawQuery(
						"select xdsm.[id],detaildata.[name],xdsm.[introduce],xdsm.[name] as xdsmOname ,xdsm.[type],xdsm.[orders] ,xdsm.[imagename],xdsm.[content] from detaildata,xdsm where xdsm.[id]=? and xdsm.[type]=detaildata.[id]",
						new String[] { "" + id });

		if (cursor != null) {
			while (cursor.moveToNext()) {
				xuewei_list.add(new Xuewei(cursor.getInt(cursor
						.getColumnIndex("id")), cursor.getString(cursor
						.getColumnIndex("name")), cursor.getString(cursor
						.getColumnIndex("introduce")), cursor.getString(cursor
						.getColumnIndex("xdsmOname")), cursor.getInt(cursor
						.getColumnIndex("type")), cursor.getInt(cursor
						.getColumnIndex("orders")), cursor.getString(cursor
						.getColumnIndex("imagename")), cursor.getString(cursor
						.getColumnIndex("content"))));
			}

			if (!cursor.isClosed()) {
				cursor.close();
			}
			this.close();
			return xuewei_list;
		} else {
			this.close();
			return null;
		}
	}

	public List<XueweiTu> findXueweiTuByOrders(int type, int orders) {
		List<XueweiTu> xuewei_list = new ArrayList<XueweiTu>();
		Cursor cursor = db.rawQuery(
				"select * from  xdimage where type=? and  num=?",
				new String[] { "" + type, "" + orders });

		if (cursor != null) {
			while (cursor.moveToNext()) {
				xuewei_list.add(new XueweiTu(cursor.getString(cursor
						.getColumnIndex("imagename")), cursor.getString(cursor
						.getColumnIndex("imagenames"))));
			}

			if (!cursor.isClosed()) {
				cursor.close();
			}
			this.close();
			return xuewei_list;
		} else {
			this.close();
			return null;
		}
	}

	public List<Xinjing> finddetaildateByID(int id) {
		List<Xinjing> xingjing_list = new ArrayList<Xinjing>();
		Cursor cursor = db
				.rawQuery(
						"select id,time,introduce  from  detaildata where id = ?",
						new String[] { "" + id });

		if (cursor != null) {
			while (cursor.moveToNext()) {
				xingjing_list.add(new Xinjing(cursor.getInt(cursor
						.getColumnIndex("id")), cursor.getString(cursor
						.getColumnIndex("time")), cursor.getString(cursor
						.getColumnIndex("introduce"))));
			}

			if (!cursor.isClosed()) {
				cursor.close();
			}
			this.close();
			return xingjing_list;
		} else {
			this.close();
			return null;
		}
	}

	public List<Xuewei> findXueWeiBySearchname(String name) {
		List<Xuewei> xuewei_list = new ArrayList<Xuewei>();
		Cursor cursor = db.rawQuery(

		"select id,substr(name,length(namee)+1) as namess,type,introduce,namee from(select id,name ,type ,introduce,abs(substr(nameid,0,length(nameid))) as namee from (select id ,name,introduce,type ,trim(substr(name,2,3)) as nameid  from xdsm  where name like ?  )  order by namee asc)",
				new String[] { "%" + name + "%" });

		if (cursor != null) {
			while (cursor.moveToNext()) {
				xuewei_list.add(new Xuewei(cursor.getInt(cursor
						.getColumnIndex("id")), cursor.getString(cursor
						.getColumnIndex("namess"))));
			}
			if (!cursor.isClosed()) {
				cursor.close();
			}
			this.close();
			return xuewei_list;
		} else {
			this.close();
			return null;
		}
	}

	/**
	 * Results come from the ZYchangshi table and hold only name and introduce.
	 */
	public List<ZhongYi> findzhongyiByID(int id) {
		List<ZhongYi> zongyi_list = new ArrayList<ZhongYi>();

		Cursor cursor = db
				.rawQuery(
						"select name,introduce  from  ZYchangshi where id = ?",
						new String[] { "" + id });
		if (cursor != null) {
			while (cursor.moveToNext()) {
				zongyi_list.add(new ZhongYi(cursor.getString(cursor
						.getColumnIndex("name")), cursor.getString(cursor
						.getColumnIndex("introduce"))));
			}

			if (!cursor.isClosed()) {
				cursor.close();
			}
			this.close();
			return zongyi_list;
		} else {
			this.close();
			return null;
		}
	}

	public void insertNotice(String name, int Ntime, String prompt) {
		// Ntime is bound as text, for example 30 becomes "30"; the id of the new row is left to
		// the table.
		db.execSQL("insert into Noticetable(name,times,prompt) values(?,?,?)",
				new String[] { name, Ntime + "", prompt });
	}

	public void deleteNoticebyID(int ID) {
		// Removes the Noticetable row whose id equals ID; no error if none does.
		db.execSQL("delete from Noticetable where id=?",
				new String[] { ID + "" });
	}

	public void assess_insert(int ID, String content, String imagename) {
		// Sets both the image name and the content of one xdsm row.
		db.execSQL(
				"update  xdsm set imagename=?,content=?  where id=?",
				new String[] { imagename, content, ID + "" });
	}

	public void assess_insert2(int ID, String content) {
		// Unlike assess_insert, this clears imagename to null while setting content.
		db.execSQL(
				"update xdsm set content =? ,imagename=null  where id=?",
				new String[] { content, ID + "" });
	}

	public void update_locked() {
		// There is no where clause, so every detaildata row gets locked = 1.
		db.execSQL("update detaildata set locked =? ", new String[] { "1" });
	}

	public void update_lockedByID(int id) {
		// Limits the same change to the detaildata row whose id matches.
		db.execSQL("update detaildata set locked =? where id=?", new String[] {
				"1", id + "" });
	}

	public List<Notice> findAllNotice() {
		List<Notice> notice_list = new ArrayList<Notice>();
		Cursor cursor = db.rawQuery(
				"select ID,name,times,prompt  from  Noticetable ", null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				notice_list.add(new Notice(cursor.getInt(cursor
						.getColumnIndex("ID")), cursor.getString(cursor
						.getColumnIndex("name")),
						cursor.getInt(cursor.getColumnIndex("times")), cursor
								.getString(cursor.getColumnIndex("prompt"))));
			}
			if (!cursor.isClosed()) {
				cursor.close();
			}
			this.close();
			return notice_list;
		} else {
			this.close();
			return null;
		}
	}

	/**
	 * Closes the shared connection and drops the reference. Every query method calls this before
	 * returning, so after one query this instance has no database; create a new JingluoService for
	 * the next read. The insert, delete and update methods leave the connection open; their
	 * callers close it.
	 */
	public void close() {
		// The check avoids closing twice; db is set to null only when it was still open.
		if (db.isOpen()) {
			db.close();
			db = null;
		}
	}
}
