/*
 * Wraps one SQLiteDatabase obtained through GPS_DatabaseHelper and passes table names, values and
 * where-clauses straight to it. open() must run before any other method, since it sets both
 * dbHelper and database, and close() releases them through the helper. Most write methods wrap a
 * single statement in a transaction.
 */
package com.zenberel.manager.tracker.database;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class GPS_DBAdapter
{
    private GPS_DatabaseHelper dbHelper;
    private Context context;
    public SQLiteDatabase database;

    public GPS_DBAdapter(Context context)
    {
        this.context = context;
    }

    /**
     * Each call builds a new helper and returns this, so it can be chained onto the constructor.
     */
    public GPS_DBAdapter open() throws SQLException
    {
        dbHelper = new GPS_DatabaseHelper(context);
        database = dbHelper.getWritableDatabase();
        return this;
    }

  
    
    
    
    /**
     * The helper's onCreate does not create this table; any exception here yields false.
     */
    public boolean createMetaData()
    {
    	boolean result = false;
    	
    	try
    	{
    		database.execSQL(GPS_DatabaseHelper.DATABASE_CREATE_ANDROID_METADATA);
    		result = true;
    	}
    	catch(Exception ex)
    	{
    		result = false;
    	}
    	
    	return result;
    }


    public void close()
    {
        dbHelper.close();
    }

    
    /**
     * Returns the new row ID, or -1 when the insert fails.
     */
    public long insertTableData( String TABLE_NAME, ContentValues initialValues )
	{
    	database.beginTransaction();
    	long rowAffected =  database.insert(TABLE_NAME, null, initialValues);
    	database.setTransactionSuccessful();
    	database.endTransaction();
    	return rowAffected ;
	}
    
    /**
     * The finally block ends the transaction even if update throws; without
     * setTransactionSuccessful the change is rolled back.
     */
    public long updateTableData( String TABLE_NAME, ContentValues initialValues,String strWhere,String [] whereArgs )
	{
   	
    	database.beginTransaction();
    	try {
    		long rowAffected =  database.update(TABLE_NAME, initialValues,strWhere, whereArgs);
    		database.setTransactionSuccessful();
    		return rowAffected ;
    	} finally {
    		database.endTransaction();
    	}
	}
    
    
    
    
    /**
     * Names are concatenated into the SQL, so both must be valid identifiers. The aggregate yields
     * at most one row; -1 is kept only when the cursor is empty.
     */
    public int getMaxID(Activity a,String Table_Name,String ColumnName){

		String query = "SELECT Max("+ColumnName+") AS max_id FROM "+Table_Name ;
		
		Cursor cursor = database.rawQuery(query, null);
		a.startManagingCursor(cursor);
		int id =   -1;
		if(cursor.getCount()>0){
			while(cursor.moveToNext()){			
			 id = cursor.getInt(cursor.getColumnIndex("max_id"));
				Log.e("Max ID:- ",""+id);
			}
			}
			return id;
		

	}
    
    /**
     * A null where-clause removes every row, wrapped in raw BEGIN and END statements.
     */
    public void deleteTableData(String TABLE_NAME)
    {
    	database.execSQL("BEGIN TRANSACTION;");
    	  database.delete(TABLE_NAME, null, null);
    	  database.execSQL("END TRANSACTION;");
    	
    }
    
    
  
    
    // Deletes every row of the table; the second argument is not used.
    public synchronized boolean deleteAllRows(String TABLE_NAME,String strWhere)
	{
		return (database.delete(TABLE_NAME, "1", null) > 0);
	}
    
    
    /**
     * Null columns selects all of them; a null Order_by leaves the order unspecified.
     */
    public synchronized Cursor fetchAllData(String TABLE_NAME,String Order_by)
	{

    	return database.query(TABLE_NAME, null, null , null, null, null, Order_by);
	}
    
    public synchronized Cursor execQuery(String query,String [] str)
	{

    	return database.rawQuery(query, str);
	}
    
    public synchronized void execSQL(String query)
   	{

       	 database.execSQL(query);
   	}
    /**
     * The cursor must sit on a row and contain ColumnName, since getColumnIndex gives -1 for a
     * missing column.
     */
    public static final String getDataFromColumn(Cursor cursor,String ColumnName){
		    	
		    	int index=cursor.getColumnIndex(ColumnName);
		    	return cursor.getString(index);
		    }
				
		
    
    /**
     * Returns how many rows were removed; a null whereClause removes all of them.
     */
    public synchronized int delete(String tableName, String whereClause,
			String[] whereArgs) {
    	
		int id;
		database.beginTransaction();
		id = database.delete(tableName, whereClause, whereArgs);
		database.setTransactionSuccessful();
		database.endTransaction();
		
		Log.e("No.of rows deleted:",""+id);
		return id;
	}

}
