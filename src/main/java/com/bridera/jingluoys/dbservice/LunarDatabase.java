/*
 * Reads festival titles for a given day from the bundled calendar database's bmemo table. Unlike
 * the other query classes, the connection stays open across calls until close() is called.
 * findFestival reopens it if close() has nulled it.
 */
package com.bridera.jingluoys.dbservice;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bridera.jingluoys.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class LunarDatabase {
    private SQLiteDatabase db;
    public LunarDatabase(Context context){
        if(db == null){
            db=SQLiteDatabase.openDatabase(Utils.LUNAR_DATABASE_PATH + "/databases/bcalendar.db", null, SQLiteDatabase.OPEN_READWRITE);
        }
    }
    /**
     * 查询节日
     */
    public List<String> findFestival(int smonth,int sdate,int nmonth,int ndate,int week_of_month,int day_of_week,long time,String[] country ){
    	List<String> list = new ArrayList<String>();
    	
    	// A row matches if it is a solar-date entry (cycle 4), a lunar-date entry (cycle 6), or an
    	// nth-weekday-of-solar-month entry (cycle 7). It must also have time before the given
    	// value and a country in the list.
    	StringBuffer sql = new StringBuffer("select * from bmemo "
				+ "where ((smonth = ? and sdate = ? and cycle = 4) or " +
				"(nmonth = ? and ndate = ? and cycle = 6) or (smonth = ? and week_of_month = ? and day_of_week = ? and cycle = 7)) and time < ? and country in (");
		// The first eight slots follow the placeholder order; smonth fills both slot 0 and slot 4
		// because two clauses test it. The countries fill slots 8 onward.
		String[] param = new String[country.length+8];
		param[0] = smonth+"";
		param[1] = sdate+"";
		param[2] = nmonth+"";
		param[3] = ndate+"";
		param[4] = smonth+"";
		param[5] = week_of_month+"";
		param[6] = day_of_week+"";
		param[7] = time+"";
		for(int i = 0; i <country.length;i++){
			sql.append("?,");
			param[i+8] = country[i];
		}
		// Removes the comma after the last "?". This assumes country has at least one element,
		// since the loop adds nothing otherwise.
		sql.deleteCharAt(sql.length()-1);
		sql.append(") group by title order by createtime");
        Cursor cursor = null;
        try {
        	if(db == null){
        		db = SQLiteDatabase.openDatabase(Utils.LUNAR_DATABASE_PATH + "/databases/bcalendar.db", null, SQLiteDatabase.OPEN_READWRITE);
        	}
        	cursor = db.rawQuery(sql.toString(),param);
        	if(cursor !=null && cursor.getCount() >0){
        		while(cursor.moveToNext()){
        			list.add(cursor.getString(cursor.getColumnIndex("title")));
        		}
        	}
			// Only the cursor is closed here; the database handle stays open for later calls.
			if(!cursor.isClosed()) cursor.close();
        }catch(Exception e){
        }
        return list;
    }
    
    /**
     * Nulling db lets a later findFestival call reopen the file.
     */
    public void close(){
        if(db !=null && db.isOpen()){
            db.close();
            db = null;
        }
    }
}
