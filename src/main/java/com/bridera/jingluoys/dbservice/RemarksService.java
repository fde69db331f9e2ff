/*
 * Stores acupoint text remarks in xuewei_remarks, identified by createtime together with a point
 * name. It keeps a sync queue in remarksbackup with one marker per createtime: 1 for delete, 2 for
 * add, 3 for update. Each editing method changes the remark row first and then calls
 * OssRemarksBackup, which merges the new marker with any existing one for that createtime.
 * findRemarksBackup joins the queue to the remarks, findRemarksDeleteData,
 * ClearDeleteRemarksBackup and deleteBackup read or clear markers, and insertCloudRemarks and
 * RemarksdeleteByCreatetime change remark rows without touching the queue.
 */
package com.bridera.jingluoys.dbservice;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bridera.jingluoys.domian.XueweiRemarks;

import java.util.ArrayList;
import java.util.List;

public class RemarksService {

	private Context context;
	private SQLiteDatabase database;

	public RemarksService(Context context) {
		this.context = context;
		database = DBOpenHelper.getInstance(context).getWritableDatabase();
	}

	/** 按穴位名称查找批注 */
	public List<XueweiRemarks> findXueweiRemarksByName(String xuewi_name) {
		if (database == null) {
			database = DBOpenHelper.getInstance(context).getWritableDatabase();
		}
		Cursor cursor = null;
		List<XueweiRemarks> remarks = new ArrayList<XueweiRemarks>();
		try {
			StringBuffer sql = new StringBuffer(
					"select * from  xuewei_remarks where xuewei_name=? ");
			cursor = database.rawQuery(sql.toString(), new String[] { ""
					+ xuewi_name });
			while (cursor.moveToNext()) {
				XueweiRemarks xw = new XueweiRemarks();
				xw.setCreatetime(cursor.getLong(cursor
						.getColumnIndex("createtime")));
				xw.setContent(cursor.getString(cursor
						.getColumnIndex("content")));
				remarks.add(xw);
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return remarks;
	}

	/** 查找所有穴位批注 */
	public List<XueweiRemarks> findAllRemarks() {
		if (database == null) {
			database = DBOpenHelper.getInstance(context).getWritableDatabase();
		}
		List<XueweiRemarks> xueweilsit = new ArrayList<XueweiRemarks>();
		StringBuffer sql = new StringBuffer("select * from xuewei_remarks");
		Cursor cursor = null;
		try {
			String[] params = null;
			cursor = database.rawQuery(sql.toString(), params);
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					XueweiRemarks xuewie = new XueweiRemarks();
					xuewie.setCreatetime(cursor.getLong(cursor
							.getColumnIndex("createtime")));
					xuewie.setContent(cursor.getString(cursor
							.getColumnIndex("content")));
					xuewie.setXuewei_Name(cursor.getString(cursor
							.getColumnIndex("xuewei_name")));
					xuewie.setPictures(cursor.getString(cursor
							.getColumnIndex("pictures")));
					xueweilsit.add(xuewie);
				}
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return xueweilsit;
	}

	/** 添加一个新的穴位文字批注 */
	public void insertXueweiRemarks(long createtime, String content,
			String xuewei_name) {
		if (database == null) {
			database = DBOpenHelper.getInstance(context).getWritableDatabase();
		}
		try {
			database
					.execSQL(
							"insert into xuewei_remarks(createtime,content,xuewei_name) values(?,?,?)",
							new String[] { "" + createtime, content,
									xuewei_name });
			// 在数据库中插入同步标记为2的新增同步
			OssRemarksBackup(createtime, 2);
		} catch (Exception e) {
		}
	}

	/** 删除穴位文字批注 */
	public void deleteXueweiRemarks(long createtime, String xuewei_name) {
		if (database == null) {
			database = DBOpenHelper.getInstance(context).getWritableDatabase();
		}
		try {
			// Only the remark with this createtime is deleted, and it gets the delete marker.
			database.execSQL("delete from xuewei_remarks where xuewei_name=? and createtime=?",
					new String[] { "" + xuewei_name, "" + createtime });
			// The row is deleted before the marker is recorded, so a failed delete skips the
			// marker.
			OssRemarksBackup(createtime, 1);
		} catch (Exception e) {
		}
	}

	/** 更新穴位批注内容 */
	public void updateXueweiRemarks(long createtime, String content,
			String xuewei_name) {
		if (database == null) {
			database = DBOpenHelper.getInstance(context).getWritableDatabase();
		}
		try {
			// Only the remark with this createtime gets the new content and the update marker.
			database.execSQL(
					"update xuewei_remarks set content =?  where xuewei_name=? and createtime=?",
					new String[] { content, "" + xuewei_name, "" + createtime });
			// The update marker is recorded even when no row matched, since execSQL does not
			// report how many rows changed.
			OssRemarksBackup(createtime, 3);
		} catch (Exception e) {
		}
	}

	/** 按创建时间删除批注 */
	public void RemarksdeleteByCreatetime(long createtime) {
		if (database == null) {
			database = DBOpenHelper.getInstance(context).getWritableDatabase();
		}
		// Removes remarks with this createtime under every point name. It writes no sync marker
		// and lets any SQL exception reach the caller.
		database.execSQL("delete from xuewei_remarks  where createtime = ?",
				new String[] { "" + createtime });
	}

	/**
	 * 
	 * @param createtime
	 * @param sync_type
	 *            1、2、3是删、增、更新三种状态
	 */
	public void OssRemarksBackup(long createtime, int sync_type) {
		if (database == null) {
			database = DBOpenHelper.getInstance(context).getWritableDatabase();
		}
		// Only markers 1, 2 and 3 are handled, and any other value leaves remarksbackup untouched.
		switch (sync_type) {
		case 1:// 删除标记
			Cursor cursor = database
					.rawQuery(
							"select sync_type from remarksbackup where createtime=?",
							new String[] { "" + createtime });
			if (cursor != null && cursor.getCount() > 0) {
				// 已有更新标记则改为删除标记，否则直接移除备份记录
				while (cursor.moveToNext()) {
					int storedSyncType = cursor.getInt(cursor
							.getColumnIndex("sync_type"));
					// Example: insert writes marker 2, and update finds that row and adds nothing.
					// Delete then sees 2 and removes the row, so a remark created and removed
					// between syncs never reaches the queue.
					if (storedSyncType == 3) {
						database
								.execSQL(
										"update remarksbackup set sync_type=1  where createtime=?",
										new String[] { "" + createtime });
					} else {
						database
								.execSQL(
										"delete from remarksbackup where createtime=?",
										new String[] { "" + createtime });
					}
				}

			} else {
				database
						.execSQL(
								"insert into remarksbackup(createtime,sync_type) values(?,?)",
								new String[] { "" + createtime,
										"" + sync_type });
			}
			cursor.close();
			break;
		case 2:// 新增标记
			// Written without checking for an existing marker for this createtime.
			database
					.execSQL(
							"insert into remarksbackup(createtime,sync_type) values(?,?)",
							new String[] { "" + createtime, "" + sync_type });
			break;
		case 3:// 更新标记，仅在没有该批注的备份记录时插入

			Cursor cursor2 = database
					.rawQuery(
							"select createtime from remarksbackup where createtime=?",
							new String[] { "" + createtime });
			// A null cursor and an empty cursor both count as no marker. An existing marker of any
			// kind keeps its value, so an add followed by an update is still queued as an add.
			if (cursor2 == null) {
				database
						.execSQL(
								"insert into remarksbackup(createtime,sync_type) values(?,?)",
								new String[] { "" + createtime,
										"" + sync_type });
			} else if (!cursor2.moveToFirst()) {
				database
						.execSQL(
								"insert into remarksbackup(createtime,sync_type) values(?,?)",
								new String[] { "" + createtime,
										"" + sync_type });
			}
			cursor2.close();
			break;
		default:
			break;
		}
	}

	/** 找到所有的批注备份集合remarksbackup里存的信息 */
	public List<XueweiRemarks> findRemarksBackup() {
		if (database == null) {
			database = DBOpenHelper.getInstance(context).getWritableDatabase();
		}
		List<XueweiRemarks> xueweiremarkslsit = new ArrayList<XueweiRemarks>();
		// The left join keeps delete markers whose remark row is gone; for them content,
		// xuewei_name and pictures read as null, while createtime comes from the marker. Ordering
		// by sync_type puts deletes first, then adds, then updates.
		StringBuffer sql = new StringBuffer(
				"select remarksbackup.createtime,remarksbackup.sync_type,xuewei_remarks.content,xuewei_remarks.xuewei_name,xuewei_remarks.pictures from remarksbackup left join xuewei_remarks on remarksbackup.createtime = xuewei_remarks.createtime order by remarksbackup.sync_type asc");
		Cursor cursor = null;
		try {
			String[] params = null;
			cursor = database.rawQuery(sql.toString(), params);
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					// Each object carries the marker as sync_type next to the joined remark
					// fields. For delete markers, the remark fields come back null.
					XueweiRemarks xuewieremarks = new XueweiRemarks(
							cursor.getLong(cursor.getColumnIndex("createtime")),
							cursor.getString(cursor.getColumnIndex("content")),
							cursor.getString(cursor
									.getColumnIndex("xuewei_name")),
							cursor.getString(cursor.getColumnIndex("pictures")),
							cursor.getInt(cursor.getColumnIndex("sync_type")));
					xueweiremarkslsit.add(xuewieremarks);
				}
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return xueweiremarkslsit;
	}

	/** 查找同步标记为1（删除）的批注备份 */
	public List<XueweiRemarks> findRemarksDeleteData() {
		if (database == null) {
			database = DBOpenHelper.getInstance(context).getWritableDatabase();
		}
		List<XueweiRemarks> xueweilsit = new ArrayList<XueweiRemarks>();
		StringBuffer sql = new StringBuffer(
				"select createtime from remarksbackup where sync_type =1");
		Cursor cursor = null;
		try {
			String[] params = null;
			cursor = database.rawQuery(sql.toString(), params);
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					XueweiRemarks xuewie = new XueweiRemarks(
							cursor.getLong(cursor.getColumnIndex("createtime")));
					xueweilsit.add(xuewie);
				}
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return xueweilsit;
	}

	/** 查找xuewei_remarks表中不在remarksbackup表里的批注 */
	public List<XueweiRemarks> findAllDeleteCompareRemarks() {
		if (database == null) {
			database = DBOpenHelper.getInstance(context).getWritableDatabase();
		}
		List<XueweiRemarks> xueweiresultlist = new ArrayList<XueweiRemarks>();
		Cursor cursor = null;
		try {
			// Each returned object holds only createtime, for remarks that have no marker of any
			// kind in remarksbackup.
			cursor = database
					.rawQuery(
							"select createtime from xuewei_remarks  where createtime not in(select createtime from remarksbackup)",
							null);
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					XueweiRemarks xuewie = new XueweiRemarks(
							cursor.getLong(cursor.getColumnIndex("createtime")));
					xueweiresultlist.add(xuewie);
				}
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return xueweiresultlist;
	}

	/** 删除批注备份的同步标为1的数据 */
	public void ClearDeleteRemarksBackup() {
		if (database == null) {
			database = DBOpenHelper.getInstance(context).getWritableDatabase();
		}
		try {
			// Removes only delete markers, so add and update markers stay queued. Exceptions are
			// swallowed, and a failed statement leaves the queue as it was.
			database.execSQL("delete from remarksbackup where sync_type=1");
		} catch (Exception e) {
		}
	}

	/** 将云端批注保存到本地（先删除同一创建时间的旧记录） */
	public void insertCloudRemarks(XueweiRemarks xueweiremarks) {
		if (database == null) {
			database = DBOpenHelper.getInstance(context).getWritableDatabase();
		}
		try {
			// Deleting first keeps one local row per createtime when the same cloud remark is
			// saved again. No marker is written, so the saved remark is not queued.
			database.execSQL("delete from xuewei_remarks where createtime = ?",
					new String[] { "" + xueweiremarks.getCreatetime() });
			database
					.execSQL(
							"insert into xuewei_remarks(createtime,content,xuewei_name,pictures) values(?,?,?,?)",
							new String[] { "" + xueweiremarks.getCreatetime(),
									xueweiremarks.getContent(),
									xueweiremarks.getXuewei_Name(),
									xueweiremarks.getPictures() });// 本地的批注库
		} catch (Exception e) {
		}
	}

	/**
	 * 删除批注备份记录
	 * 
	 */
	public void deleteBackup(long createtime) {
		if (database == null) {
			database = DBOpenHelper.getInstance(context).getWritableDatabase();
		}
		try {
			// Removes the marker of any type for this createtime and leaves the remark row in
			// place.
			database.execSQL("delete from remarksbackup where createtime=?",
					new String[] { "" + createtime });
		} catch (Exception e) {
		}
	}

}
