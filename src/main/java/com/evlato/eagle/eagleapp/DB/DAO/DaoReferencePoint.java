/*
 * Stores and reads reference points in the ponto_referencia table through the DatabaseHelper
 * instance, each row linking a GeoPoint id to a radius, a type and a description. Inserts reuse
 * one compiled statement for every item, and reads map cursor columns by position 0 to 4, so the
 * column order must stay _id, GeoPoint id, radius, type, description. findById resolves the
 * GeoPoint with its own query, while findAll loads every GeoPoint first and matches them in
 * memory. The read and delete methods catch and log errors instead of throwing, so a failure
 * reaches the caller as an empty result.
 */
package com.evlato.eagle.eagleapp.DB.DAO;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.evlato.eagle.eagleapp.DB.DatabaseHelper;
import com.evlato.eagle.eagleapp.Model.GeoPoint;
import com.evlato.eagle.eagleapp.Model.PontoReferencia;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DaoReferencePoint {
	
	private DatabaseHelper db;
    /**
     * Kept so a DaoGeoPoint can be created whenever GeoPoints have to be loaded.
     */
    private Context context;
	
	public DaoReferencePoint(Context context){
		this.context = context;
		this.db = DatabaseHelper.getInstance(context);
	}

	/**
	 * Binds each item into the same compiled statement and runs it; an exception from execute
	 * propagates to the caller after the statement is closed. An empty list inserts nothing and
	 * returns 0.
	 */
	public long addReferencePoint(List<PontoReferencia> listPontoReferencia){
		SQLiteDatabase banco = this.db.getWritableDatabase();
		long ret = 0;
		SQLiteStatement insertStmt;  
		insertStmt = banco.compileStatement("INSERT INTO ponto_referencia VALUES(?,?,?,?,?);" );  
		try {
			// Each item needs a non-null point, because its GeoPoint id is bound for column 2.
			for (PontoReferencia pontoReferencia : listPontoReferencia) {
				// the id column is left unbound so SQLite assigns it
				insertStmt.bindLong(2, pontoReferencia.getPoint().getId());
				insertStmt.bindLong(3, pontoReferencia.getRaio());
				insertStmt.bindString(4, pontoReferencia.getTipo());
				insertStmt.bindString(5, pontoReferencia.getDescricao());
				insertStmt.execute();
				ret++;
				// Clearing resets every parameter to NULL, so no value bound for one item carries
				// into the next, and index 1 stays unbound.
				insertStmt.clearBindings();
			}             
		} finally {
			insertStmt.close();
		}
		// the number of reference points inserted
		return ret;
	}

	/**
	 * Returns a new, empty PontoReferencia rather than null when no row has this id or the query
	 * fails.
	 */
	public PontoReferencia findById(final int id){
		SQLiteDatabase banco = this.db.getReadableDatabase();
		PontoReferencia pontoReferencia = new PontoReferencia();
		
		String sql = "SELECT * FROM ponto_referencia where _id = " + id +" ;"; 
		Cursor cursor = null;
		
		try {
			cursor = banco.rawQuery(sql, null);
			if (cursor != null && cursor.moveToFirst()) {
				pontoReferencia = setObject(cursor);
			}			
			
		}catch (SQLException exception) {
			Log.d("SQLERROR: ", exception.toString());
		}
		catch (Exception exception) {
			Log.d("SQLERROR: ", exception.toString());
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}		
		
		
		
		return pontoReferencia;
		
	}
	
	/**
	 * Only the item's id is used to match the row; an id with no row deletes nothing.
	 */
	public void deleteReferencePoint(PontoReferencia pontoReferencia){
		SQLiteDatabase banco = this.db.getWritableDatabase();
		try
		{
			banco.delete("ponto_referencia", "_id" + " = ?", new String[] 
					{ String.valueOf(pontoReferencia.getId()) });
		}
		catch (SQLException exception) {
			Log.d("SQLERROR: ", exception.toString());
		}
		catch (Exception exception) {
			Log.d("SQLERROR: ", exception.toString());
		}
	}
	
	public ArrayList<PontoReferencia> findAll(){		
		ArrayList<PontoReferencia> listaPontoReferencia = new ArrayList<PontoReferencia>(); 
		SQLiteDatabase banco = this.db.getReadableDatabase();
		
		// Every GeoPoint is loaded once and keyed by its _id, the geopoint_id each row keeps, so
		// each row costs a map lookup instead of a query.
		Map<Integer, GeoPoint> pontos = new HashMap<Integer, GeoPoint>();
		for (GeoPoint ponto : new DaoGeoPoint(this.context).getAll()) {
			pontos.put(ponto.getId(), ponto);
		}		
		
		String sql = "SELECT * FROM " + "ponto_referencia" + ";"; 
		Cursor cursor = null;
		
		try {
			cursor = banco.rawQuery(sql, null);
			// moveToFirst is false for an empty table, so the list comes back empty.
			if (cursor != null && cursor.moveToFirst()) {
				do {
	                PontoReferencia pontoReferencia = new PontoReferencia();
	                pontoReferencia.setId(cursor.getInt(0));
	                // Null when no GeoPoint has this id.
	                pontoReferencia.setPoint(pontos.get(cursor.getInt(1)));
	                pontoReferencia.setRaio(cursor.getInt(2));
	                pontoReferencia.setTipo(cursor.getString(3));
	                pontoReferencia.setDescricao(cursor.getString(4));
	                listaPontoReferencia.add(pontoReferencia);}
	            while (cursor.moveToNext());
			}			
			
		}catch (SQLException exception) {
			Log.d("SQLERROR: ", exception.toString());
		}
		catch (Exception exception) {
			Log.d("SQLERROR: ", exception.toString());
		}
		finally {
			int cont = 0;
			Log.d("cont ", cont+ "");
			if (cursor != null) {
				cursor.close();
			}
		}		
		return listaPontoReferencia;
		
	}
	
	
	
	/**
	 * Builds one item from the cursor's current row and runs a separate GeoPoint query for it,
	 * which findAll avoids by using its map.
	 */
	private PontoReferencia setObject(Cursor cursor){
		PontoReferencia pontoReferencia = new PontoReferencia();
		pontoReferencia.setId(cursor.getInt(0));
        pontoReferencia.setPoint(new DaoGeoPoint(this.context).findById(cursor.getInt(1)));
        pontoReferencia.setRaio(cursor.getInt(2));
        pontoReferencia.setTipo(cursor.getString(3));
        pontoReferencia.setDescricao(cursor.getString(4));
        return pontoReferencia;
	}
	
	public void deleteAllReferencePoint(){
		SQLiteDatabase banco = this.db.getWritableDatabase();
		try
		{
			// The condition _id >= 0 matches every row with a non-negative id, e.g. ids 1, 2 and 3
			// are all removed; if sqlite_sequence has no row for this table, the following update
			// changes nothing.
			banco.delete("ponto_referencia", "_id" + " >= ?", new String[] 
					{ String.valueOf(0) });
			
			// reset the autoincrement counter of the table
			banco.execSQL("UPDATE SQLITE_SEQUENCE SET SEQ=0 WHERE NAME='"+"ponto_referencia"+"';");
		}
		catch (SQLException exception) {
			Log.d("SQLERROR: ", exception.toString());
		}
		catch (Exception exception) {
			Log.d("SQLERROR: ", exception.toString());
		}
	}
	
	
	
}
