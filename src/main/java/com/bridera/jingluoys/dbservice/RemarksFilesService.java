/*
 * Keeps a sync queue of file paths in remarksfile_table, where each row holds the path, the file
 * length and a marker: 1 for delete, 2 for add, 3 for update. OssBFileBackup merges a newly
 * reported change with whatever marker the path already has. findRemarksFilesBackupData reads the
 * whole queue back as RemarksFiles objects, and deleteBackup drops the row for one path. The
 * database comes from the shared DBOpenHelper instance when the service is built, and it is
 * reopened by create() or an inline check if the field is null.
 */
package com.bridera.jingluoys.dbservice;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bridera.jingluoys.domian.RemarksFiles;

import java.util.ArrayList;
import java.util.List;

public class RemarksFilesService {
	private Context context;
	private SQLiteDatabase database;
	private SharedPreferences setting;
	private SharedPreferences.Editor editor;

	public RemarksFilesService(Context context) {
		this.context = context;
		database = DBOpenHelper.getInstance(context).getWritableDatabase();
		setting = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
		editor = setting.edit();
	}

	/**
	 * Called at the top of deleteBackup and findRemarksFilesBackupData so they reopen the database
	 * if the field is null.
	 */
	private void create() {
		if (database == null) {
			database = DBOpenHelper.getInstance(context).getWritableDatabase();
		}
	}

	/**
	 * fileLength is written only when a new row is inserted, so an existing row keeps its stored
	 * length. Every value is bound as text by string concatenation, so a null path is matched and
	 * stored as the text "null".
	 */
	public void OssBFileBackup(String filePath, long fileLength, int syncType) {
		if (database == null) {
			database = DBOpenHelper.getInstance(context).getWritableDatabase();
		}
		switch (syncType) {
		case 1:// 删除标记
			Cursor cursor = database
					.rawQuery(
							"select sync_type from remarksfile_table where filepath=?",
							new String[] { "" + filePath });
			// A file with no marker yet gets a delete marker inserted; an update marker becomes a
			// delete marker, an add marker is dropped outright, and a delete marker stays.
			if (cursor != null && cursor.getCount() > 0) {
				// 已有更新标记则改为删除标记，新增标记则直接移除备份记录
				while (cursor.moveToNext()) {
					int storedSyncType = cursor.getInt(cursor
							.getColumnIndex("sync_type"));
					// Example: a file added (marker 2) and then deleted has its row removed, so
					// nothing about it is queued. A file updated (3) and then deleted ends as a
					// single delete marker.
					if (storedSyncType == 3) {
						database
								.execSQL(
										"update remarksfile_table set sync_type=1  where filepath=?",
										new String[] { "" + filePath });
					} else if (storedSyncType == 2) {
						database
								.execSQL(
										"delete from remarksfile_table where filepath=?",
										new String[] { "" + filePath });
					}
				}

			} else {
				database
						.execSQL(
								"insert into remarksfile_table(filepath,filelength,sync_type) values(?,?,?)",
								new String[] { "" + filePath, "" + fileLength,
										"" + syncType });
			}
			cursor.close();
			break;
		// Inserted without first looking for an existing row for the path.
		case 2:// 新增标记
			database
					.execSQL(
							"insert into remarksfile_table(filepath,filelength,sync_type) values(?,?,?)",
							new String[] { "" + filePath, "" + fileLength,
									"" + syncType });
			break;
		// An existing add or delete marker is left as it is, so a file added and then updated is
		// still queued as an add.
		case 3:// 更新标记，仅在没有该文件的备份记录时插入

			Cursor cursor2 = database
					.rawQuery(
							"select filepath from remarksfile_table where filepath=?",
							new String[] { "" + filePath });
			// A null cursor and an empty cursor both count as no row for the path.
			if (cursor2 == null) {
				database
						.execSQL(
								"insert into remarksfile_table(filepath,filelength,sync_type) values(?,?,?)",
								new String[] { "" + filePath, "" + fileLength,
										"" + syncType });
			} else if (!cursor2.moveToFirst()) {
				database
						.execSQL(
								"insert into remarksfile_table(filepath,filelength,sync_type) values(?,?,?)",
								new String[] { "" + filePath, "" + fileLength,
										"" + syncType });
			}
			cursor2.close();
			break;
		default:
			break;
		}
	}

	public void deleteBackup(String filePath) {
		create();
		database.execSQL("delete from remarksfile_table where filepath=?",
				new String[] { filePath });
	}

	/** 查找到所有的备份文件路径集合remarksfiletable里存的信息 */
	public List<RemarksFiles> findRemarksFilesBackupData() {
		// Rows come back in database order, since the query has no order by. An exception while
		// reading ends the loop and returns the rows collected so far, or an empty list.
		create();
		List<RemarksFiles> remarksfileslsit = new ArrayList<RemarksFiles>();
		StringBuffer sql = new StringBuffer(
				"select * from remarksfile_table");
		Cursor cursor = null;
		try {
			String[] params = null;
			cursor = database.rawQuery(sql.toString(), params);
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					RemarksFiles remarksfiles = new RemarksFiles();
					remarksfiles.setFilePath(cursor.getString(cursor
							.getColumnIndex("filepath")));
					remarksfiles.setFileLength(cursor.getLong(cursor
							.getColumnIndex("filelength")));
					remarksfiles.setSync_type(cursor.getInt(cursor
							.getColumnIndex("sync_type")));
					remarksfileslsit.add(remarksfiles);
				}
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return remarksfileslsit;
	}

}
