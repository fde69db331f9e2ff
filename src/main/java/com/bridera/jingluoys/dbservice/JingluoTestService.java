/*
 * Searches the jingluo_test table of the bundled database by a body-part or symptom keyword. One
 * method returns the matching body and symptom phrases, and the other returns the meridian and
 * acupoint paired on each matching row. Both reopen the database when the field is null. Both
 * close the cursor and the database in finally and swallow any exception, so a failure gives a
 * partial or empty list.
 */
package com.bridera.jingluoys.dbservice;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bridera.jingluoys.domian.Xuewei;
import com.bridera.jingluoys.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class JingluoTestService {

	private SQLiteDatabase db;
	public JingluoTestService(Context context){
		db = SQLiteDatabase.openDatabase(
				Utils.LUNAR_DATABASE_PATH + "/databases/jingluo_data.db", null,
				SQLiteDatabase.OPEN_READWRITE);
	}
	/**
	 * 根据搜索名称模糊查询 经络
	 */
	public List<Xuewei> findJingluoBodyBySearchName(String name){
		if(db == null){
			db = SQLiteDatabase.openDatabase(
					Utils.LUNAR_DATABASE_PATH+"/databases/jingluo_data.db", null,
					SQLiteDatabase.OPEN_READWRITE);
		}
		List<Xuewei> list=new ArrayList<Xuewei>();
		Cursor cursor = null;
		try{
			// Either column may match; the Java code below works out which one did and pulls out
			// just the matching phrases.
			cursor=db.rawQuery("select * from jingluo_test where body like ? or symptom like ? ", new String[]{"%"+name+"%","%"+name+"%"});
			while(cursor.moveToNext()){
				String body = cursor.getString(cursor.getColumnIndex("body"));
				String symptom = cursor.getString(cursor.getColumnIndex("symptom"));
				if(body != null && body.contains(name)){
					// Columns hold phrases separated by the full-width comma. Example: body
					// "A，B，AC" with name "A" adds "A" and "AC" but not "B".
					String[] bodyarray =body.split("\\，");
					for (int i = 0; i < bodyarray.length; i++) {
						if(bodyarray[i].contains(name)){
							Xuewei xw=new Xuewei();
							xw.setJingluo_Name(bodyarray[i].trim());
							// This check relies on Xuewei.equals.
							if(!list.contains(xw)){
								list.add(xw);
							}
						}
					}

				}
				// A null body or symptom column is skipped; the row may match on the other one.
				if(symptom != null && symptom.contains(name)){
					String[] symptomarray=symptom.split("\\，");
					for (int i = 0; i < symptomarray.length; i++) {
						if(symptomarray[i].contains(name)){
							Xuewei xw1=new Xuewei();
							xw1.setJingluo_Name(symptomarray[i].trim());
							// The list is shared by body and symptom across all rows, so a phrase
							// found in both, or in several rows, appears only once.
							if(!list.contains(xw1)){
								list.add(xw1);
							}
						}
					}
				}
			}
		}catch(Exception e){

		}finally
		{
			if(cursor!=null){
				cursor.close();
			}
			close();
		}
		return list;
	}
	/**
	 * 根据搜索名称模糊查询  穴位
	 */
	public List<Xuewei> findXueWeiBySearchName(String name){
		if(db == null){
			db = SQLiteDatabase.openDatabase(
					Utils.LUNAR_DATABASE_PATH+"/databases/jingluo_data.db", null,
					SQLiteDatabase.OPEN_READWRITE);
		}
		List<Xuewei> list=new ArrayList<Xuewei>();
		Cursor cursor=null;
		try{
			cursor=db.rawQuery("select jingluo,xuewei  from jingluo_test where body like ? or symptom like ? ", new String[]{"%"+name+"%","%"+name+"%"});
			while(cursor.moveToNext()){
				// Unlike the phrase search, this adds one entry per matching row with no removal
				// of duplicates.
				list.add(new Xuewei(cursor.getString(cursor.getColumnIndex("jingluo")),cursor.getString(cursor.getColumnIndex("xuewei"))));
			}
		}catch (Exception e){

		}finally {
			if(cursor!=null){
				cursor.close();
			}
			close();
		}
		return list;
	}
	/**
	 * Nulling db makes the next search reopen the database file.
	 */
	private void close(){
		if(db.isOpen()){
			db.close();
			db = null;
		}
	}


}
