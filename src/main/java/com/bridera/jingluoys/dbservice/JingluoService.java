/*
 * Gives read access to the bundled acupoint database: meridian lists and details, acupoints by
 * meridian or id, acupoint images, name searches, and general-knowledge entries. Each query method
 * opens the database if the field is null and runs one query. It then maps the rows into domain
 * objects. In finally, it closes the cursor and the database and sets the field to null, so the
 * next call reopens the file. Exceptions are swallowed, so an error yields whatever rows were read
 * before it, often an empty list. The path relies on Utils.LUNAR_DATABASE_PATH having been set by
 * the DBOpenHelper constructor.
 */
package com.bridera.jingluoys.dbservice;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bridera.jingluoys.domian.JingLuo;
import com.bridera.jingluoys.domian.Xuewei;
import com.bridera.jingluoys.domian.XueweiTu;
import com.bridera.jingluoys.domian.ZhongYi;
import com.bridera.jingluoys.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class JingluoService {
    private SQLiteDatabase db;
    public JingluoService(Context context){
        // Opens eagerly, but each query closes the connection at its end, so only the first query
        // uses this handle.
        db = SQLiteDatabase.openDatabase(Utils.LUNAR_DATABASE_PATH + "/databases/jingluo_data.db", null, SQLiteDatabase.OPEN_READWRITE);
    }
    /**
     * 获取数据库中存的所有经络名称
     */
    public List<JingLuo> findAllXingjing(){
    	// Needed on every call after the first, because close() in the previous call left db null.
    	if(db == null){
    		db = SQLiteDatabase.openDatabase(Utils.LUNAR_DATABASE_PATH + "/databases/jingluo_data.db", null, SQLiteDatabase.OPEN_READWRITE);
    	}
        Cursor cursor = null;
        List<JingLuo> list = new ArrayList<JingLuo>();
        try {
            // Only id and name are read, in the order given by the orders column.
            cursor = db.rawQuery("select id,name from  jingluodata  order by orders asc",null);
            while (cursor.moveToNext()) {
                list.add(new JingLuo(cursor.getInt(cursor.getColumnIndex("id")),cursor.getString(cursor.getColumnIndex("name"))));
            }
        }catch(Exception e){

        }finally {
            if (cursor != null) {
            	cursor.close();
            }
            close();
        }
        return list;
    }
    /**
     * 根据经络名称获取详细信息说明
     */
    public List<JingLuo> findJingluodataByName(String name){
    	if(db == null){
    		db = SQLiteDatabase.openDatabase(Utils.LUNAR_DATABASE_PATH + "/databases/jingluo_data.db", null, SQLiteDatabase.OPEN_READWRITE);
    	}
        Cursor cursor = null;
        List<JingLuo> list = new ArrayList<JingLuo>();
        try {
            // name+"" turns a null argument into the text "null", so a null name just matches no
            // real row instead of failing to bind.
            cursor = db.rawQuery("select * from  jingluodata where name = ?",new String[] {name+""});
            while (cursor.moveToNext()) {
                // Arguments are passed in the JingLuo constructor's expected order: id, name,
                // yuanxue, detailName, time, introduce, attend, letter, prompt.
                list.add(new JingLuo(cursor.getInt(cursor.getColumnIndex("id")),cursor.getString(cursor.getColumnIndex("name")),cursor.getString(cursor.getColumnIndex("yuanxue")),cursor.getString(cursor.getColumnIndex("detailName")),cursor.getString(cursor.getColumnIndex("time")),cursor.getString(cursor.getColumnIndex("introduce")),cursor.getString(cursor.getColumnIndex("attend")),cursor.getString(cursor.getColumnIndex("letter")),cursor.getString(cursor.getColumnIndex("prompt"))));
            }
        }catch (Exception e){

        }finally {
            if (cursor != null) {
            	cursor.close();
            }
            close();
        }
        return list;
    }
    /**
     * 根据经络名称获取时间和提示
     */
    public List<JingLuo> findTime(String name){
    	if(db == null){
    		db = SQLiteDatabase.openDatabase(Utils.LUNAR_DATABASE_PATH + "/databases/jingluo_data.db", null, SQLiteDatabase.OPEN_READWRITE);
    	}
        Cursor cursor = null;
        List<JingLuo> list = new ArrayList<JingLuo>();
        try {
            // Here the name is bound as given, without the string concatenation used in
            // findJingluodataByName.
            cursor = db.rawQuery("select time ,prompt from  jingluodata where name = ?",new String[]{name});
            while (cursor.moveToNext()) {
                list.add(new JingLuo(cursor.getString(cursor.getColumnIndex("time")),cursor.getString(cursor.getColumnIndex("prompt"))));
            }
        }catch(Exception e){

        }finally {
            if (cursor != null) {
            	cursor.close();
            }
            close();
        }
        return list;
    }
    /**
     * 根据经络的id 查所有 穴位信息
     */
    public List<Xuewei> findXueWeiByID(int id){
    	if(db == null){
    		db = SQLiteDatabase.openDatabase(Utils.LUNAR_DATABASE_PATH + "/databases/jingluo_data.db", null, SQLiteDatabase.OPEN_READWRITE);
    	}
        Cursor cursor = null;
        List<Xuewei> list = new ArrayList<Xuewei>();
        try {
            // The xuewei.type column holds the id of the owning meridian, so this lists that
            // meridian's acupoints sorted by their orders value.
            cursor = db.rawQuery("select * from  xuewei where type = ?  order by orders asc ", new String[] {id+""});
            while (cursor.moveToNext()) {
                list.add(new Xuewei(cursor.getInt(cursor.getColumnIndex("id")),cursor.getString(cursor.getColumnIndex("xuewei_name2")),cursor.getInt(cursor.getColumnIndex("orders"))));
            }
        }catch (Exception e){

        }finally {
            if (cursor != null) {
            	cursor.close();
            }
            close();
        }
        return list;
    }
    /**
     * 根据穴位 的id 查详细
     */
    public List<Xuewei> findXueWeidetailByID(int id){
    	if(db == null){
    		db = SQLiteDatabase.openDatabase(Utils.LUNAR_DATABASE_PATH + "/databases/jingluo_data.db", null, SQLiteDatabase.OPEN_READWRITE);
    	}
        Cursor cursor = null;
        List<Xuewei> list = new ArrayList<Xuewei>();
        try {
            // The join on xuewei.type = jingluodata.id adds the meridian's name to the acupoint
            // row. The id filter makes this at most one row per acupoint id.
            cursor = db.rawQuery("select xuewei.[id],jingluodata.[name],xuewei.[introduce],xuewei.[xuewei_name],xuewei.[xuewei_name2],xuewei.[type],xuewei.[orders] from jingluodata,xuewei where xuewei.[id]=? and xuewei.[type]=jingluodata.[id]", new String[] {id+""});
            while (cursor.moveToNext()) {
                list.add(new Xuewei(cursor.getInt(cursor.getColumnIndex("id")),
                        cursor.getString(cursor.getColumnIndex("name")),
                        cursor.getString(cursor.getColumnIndex("introduce")).replace("\\n", "\n"),
                        cursor.getString(cursor.getColumnIndex("xuewei_name")),
                        cursor.getString(cursor.getColumnIndex("xuewei_name2")),
                        cursor.getInt(cursor.getColumnIndex("type")),
                        cursor.getInt(cursor.getColumnIndex("orders"))));
            }
        }catch (Exception e){

        }finally {
            if (cursor != null) {
            	cursor.close();
            }
            close();
        }
        return list;
    }
    /**
     * 根据经络顺序，穴位顺序，查询穴位图片
     */
    public List<XueweiTu> findXueweiTuByOrders(int orders,int type){
    	if(db == null){
    		db = SQLiteDatabase.openDatabase(Utils.LUNAR_DATABASE_PATH + "/databases/jingluo_data.db", null, SQLiteDatabase.OPEN_READWRITE);
    	}
        Cursor cursor = null;
        List<XueweiTu> list = new ArrayList<XueweiTu>();
        try {
            // The orders argument is bound to the type column and the type argument to num, in
            // that order.
            cursor = db.rawQuery("select * from  xwimage where type=? and  num=?", new String[] {orders+"",type+""});
            while (cursor.moveToNext()) {
                list.add(new XueweiTu(cursor.getString(cursor.getColumnIndex("imagename")),cursor.getString(cursor.getColumnIndex("imagenames"))));
            }
        }catch (Exception e){

        }finally {
            if (cursor != null) {
            	cursor.close();
            }
            close();
        }
        return list;
    }
    /**
     * 根据穴位搜索名称模糊查询
     */
    public List<Xuewei> findXueWeiBySearchname(String searchname){
    	if(db == null){
    		db = SQLiteDatabase.openDatabase(Utils.LUNAR_DATABASE_PATH + "/databases/jingluo_data.db", null, SQLiteDatabase.OPEN_READWRITE);
    	}
        Cursor cursor = null;
        List<Xuewei> list = new ArrayList<Xuewei>();
        try {
        	// The inner query keeps rows whose xuewei_name contains the search text; note that %
        	// and _ in the input act as LIKE wildcards. It trims characters 2 to 4 of the name and
        	// turns them into a number with abs(), and that number is the sort key. The outer
        	// select returns namess, which is the name after dropping as many leading characters
        	// as that number has when written as text.
        	cursor = db.rawQuery("select id,substr(xuewei_name,length(namee)+1) as namess,type,introduce,namee from(select id,xuewei_name ,type ,introduce,abs(substr(nameid,0,length(nameid))) as namee from (select id ,xuewei_name,introduce,type ,trim(substr(xuewei_name,2,3)) as nameid  from xuewei  where xuewei_name like ?  )  order by namee asc)", new String[] {"%"+searchname+"%"});
            while (cursor.moveToNext()) {
                list.add(new Xuewei(cursor.getInt(cursor.getColumnIndex("id")),cursor.getString(cursor.getColumnIndex("namess"))));
            }
        }catch(Exception e){
        }finally {
            if (cursor != null) {
            	cursor.close();
            }
            close();
        }
        return list;
    }
    /**
     * 根据穴位名称查询穴位id
     */
    public int findXueWeiIDBySearchname(String sname){
    	if(db == null){
    		db = SQLiteDatabase.openDatabase(Utils.LUNAR_DATABASE_PATH + "/databases/jingluo_data.db", null, SQLiteDatabase.OPEN_READWRITE);
    	}
        Cursor cursor = null;
        // Starts at 1, so 1 is returned when nothing matches or the query fails. With several LIKE
        // matches, the loop keeps the id of the last row read.
        int id = 1;
        try {
            cursor = db.rawQuery("select id  from xuewei where xuewei_name2 like ? ", new String[] {"%"+sname+"%"});
            while (cursor.moveToNext()) {
                id = cursor.getInt(cursor.getColumnIndex("id"));
            }
        }catch (Exception e){

        }finally {
            if (cursor != null) {
            	cursor.close();
            }
            close();
        }
        return id ;
    }
    /**
     * 根据id 查询中医常识资料
     */
    public List<ZhongYi> findzhongyiByID(int id){
    	if(db == null){
    		db = SQLiteDatabase.openDatabase(Utils.LUNAR_DATABASE_PATH + "/databases/jingluo_data.db", null, SQLiteDatabase.OPEN_READWRITE);
    	}
        Cursor cursor = null;
        List<ZhongYi> list = new ArrayList<ZhongYi>();
        try {
            // Looks up one general-knowledge entry in ZYchangshi by its id.
            cursor = db.rawQuery("select name,introduce  from  ZYchangshi where id = ?", new String[] {id+""});
            while (cursor.moveToNext()) {
                list.add(new ZhongYi(cursor.getString(cursor.getColumnIndex("name")),cursor.getString(cursor.getColumnIndex("introduce"))));
            }
        }catch (Exception e){

        }finally {
            if (cursor != null) {
            	cursor.close();
            }
            close();
        }
        return list;
    }
    /**
     * 获取数据库中存的所有穴位名称
     */
    public List<Xuewei> findAllXuewei(){
    	if(db == null){
    		db = SQLiteDatabase.openDatabase(Utils.LUNAR_DATABASE_PATH + "/databases/jingluo_data.db", null, SQLiteDatabase.OPEN_READWRITE);
    	}
        Cursor cursor = null;
        List<Xuewei> list = new ArrayList<Xuewei>();
        try {
            // Every acupoint is returned with no ORDER BY, so the order is whatever SQLite yields.
            cursor = db.rawQuery("select * from  xuewei ",null);
            while (cursor.moveToNext()) {
                list.add(new Xuewei(cursor.getInt(cursor.getColumnIndex("id")),cursor.getString(cursor.getColumnIndex("xuewei_name2"))));
            }
        }catch(Exception e){

        }finally {
            if (cursor != null) {
            	cursor.close();
            }
            close();
        }
        return list;
    }
    /**
     * Setting db to null is what makes the next query method reopen the file.
     */
    private void close(){
        if(db.isOpen()){
            db.close();
            db = null;
        }
    }

}
