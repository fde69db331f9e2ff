/*
 * Copies the database bundled as R.raw.album into the app's databases directory, but only when the
 * requested file is missing, and then opens the requested file. The constructor fills the shared
 * Info.DB_PATH, so an instance must be created before openDatabase_jingluo runs. The copy is
 * always written to databases/album.db, so a copy only takes effect when dbfile names that same
 * path.
 */
package com.bridera.jingluo.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lanhe.jingluoys.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 复制数据库
 */
public class DBManager {

	/**
	 * Chunk size for the copy loop, about 400 KB per read.
	 */
	private final int BUFFER_SIZE = 400000;

	private Context context;

	private SQLiteDatabase database;

	public DBManager(Context context) {
		this.context = context;
		// getDatabasePath gives .../databases/album.db; its parent is databases and that folder's
		// parent is the app data directory stored here.
		Info.DB_PATH = context.getDatabasePath("album.db").getParentFile().getParent();
	}

	/**
	 * 打开数据库
	 * 
	 * @param dbfile
	 * @return
	 */
	public SQLiteDatabase openDatabase_jingluo(String dbfile) {
		SQLiteDatabase temp = null;
		try {
			boolean fileExist = new File(dbfile).exists();
			// An existing file is never replaced, so a newer bundled database is not applied to an
			// install that already has one.
			if (!fileExist) {
				Log.e("msgs", "路径。。。。" + dbfile);
				File dbDir = new File(Info.DB_PATH + "/databases");
				// 判断目录是否存在，不存在则创建该目录
				if (!dbDir.exists()) {
					dbDir.mkdirs();
				}

				// 删除已有存在的数据库文件
				File db = new File(dbDir, "album.db");
				if (db.exists()) {
					db.delete();
				}

				// 创建数据库文件
				db.createNewFile();

				// 将资源中的数据库写入该文件
				InputStream is = context.getResources().openRawResource(
						R.raw.album);
				FileOutputStream fos = new FileOutputStream(db);
				try {
					int count = 0;
					byte[] buffer = new byte[BUFFER_SIZE];
					// read returns -1 at end of stream, which ends the loop.
					while ((count = is.read(buffer)) > 0) {
						fos.write(buffer, 0, count);
					}
				} finally {
					is.close();
					fos.flush();
					fos.close();
				}
			}

			Log.e("msgs", "打开数据库。。。。");
			// 打开数据库文件
			database = SQLiteDatabase.openOrCreateDatabase(dbfile, null);

			temp = database;
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("msgs", "出现异常。。。。" + e.toString());
			if (database != null) {
				database.close();
			}
		}
		// null when copying or opening threw, so callers must check the result.
		return temp;
	}

}
