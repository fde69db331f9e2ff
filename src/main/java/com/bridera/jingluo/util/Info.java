package com.bridera.jingluo.util;

/**
 * 应用自己的数据目录：album.db 放在它下面的 databases 中。DBManager 每次按其 Context 设定它，
 * 如同 DBOpenHelper 设定 Utils.LUNAR_DATABASE_PATH。
 */
public class Info {

	/**
	 * This is null until assigned; nothing in this class sets it.
	 */
	public static String DB_PATH;

}
