/*
 * Writes and reads event rows in the tbevento table through the DatabaseHelper instance.
 * addTBEvento stores dates as text via ConvertDate and the location as two coordinate columns, and
 * setObject reverses that, reading columns by position in the order _id, codigo_evento, parametro,
 * motorista_ajudante_id, latitude, longitude, data_evento, data_processamento. Each method catches
 * and logs SQLException around its database call, so a failure reaches the caller as -1, an empty
 * object or an empty list rather than an exception.
 */
package com.evlato.eagle.eagleapp.DB.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.evlato.eagle.eagleapp.DB.DatabaseHelper;
import com.evlato.eagle.eagleapp.Model.TBEvento;
import com.evlato.eagle.eagleapp.Service.Utils.ConvertDate;

import java.util.ArrayList;

public class DaoTBEvento {
	private DatabaseHelper db;
	
	public DaoTBEvento(Context context){
		this.db = DatabaseHelper.getInstance(context);
	}
	
	public long addTBEvento(TBEvento tbEvento){
		SQLiteDatabase banco = this.db.getWritableDatabase();
		ContentValues values = new ContentValues();
		
		values.put("codigo_evento", tbEvento.getCodigoEvento());
		values.put("data_evento", ConvertDate.dateTimeToString(tbEvento.getDataEvento()));
		values.put("parametro", tbEvento.getParametro());
		// Without a location both coordinate columns are left out of the insert and take whatever
		// the table defines for them.
		if (tbEvento.getLocalEvento() != null) {
			values.put("localizacao_evento_latitude", tbEvento.getLocalEvento().latitude);
			values.put("localizacao_evento_longitude", tbEvento.getLocalEvento().longitude);
			
		}
		
		values.put("data_processamento", ConvertDate.dateTimeToString(tbEvento.getDataProcessamento()));
		// The id is stored as its decimal text, e.g. 42 becomes "42", and setObject reads it back
		// with getInt.
		values.put("motorista_ajudante_id", String.valueOf(tbEvento.getMotoristaAjudante()));
		
		
		
		// Starts at -1 so a thrown SQLException yields the same value as a failed insert.
		long ret = -1;
		try {
			// insert signals failure by returning -1 rather than throwing; otherwise it gives the
			// new row id.
			ret = banco.insert("tbevento", null, values);
			
		}catch (SQLException exception) {
			Log.d("SQLERROR: ", exception.toString());
		}
		
		return ret;
	}

	/**
	 * Returns a new, empty TBEvento rather than null when no row has this id or the query fails.
	 */
	public TBEvento findById(final int id){
		SQLiteDatabase banco = this.db.getReadableDatabase();
		TBEvento tbEvento = new TBEvento();
		
		String sql = "SELECT * FROM tbevento where _id = " + id +" ;"; 
		Cursor cursor = null;
		
		try {
			cursor = banco.rawQuery(sql, null);
			if (cursor != null && cursor.moveToFirst()) {
				tbEvento = setObject(cursor);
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
		return tbEvento;
		
	}
	
	/**
	 * Each row is built by setObject in cursor order; an empty table or a failed query gives an
	 * empty list.
	 */
	public ArrayList<TBEvento> findAll( ){		
		ArrayList<TBEvento> listaTBEvento = new ArrayList<TBEvento>(); 
		SQLiteDatabase banco = this.db.getReadableDatabase();
		
		String sql = "SELECT * FROM " + "tbevento" + ";"; 
		Cursor cursor = null;
		
		try {
			cursor = banco.rawQuery(sql, null);
			if (cursor != null && cursor.moveToFirst()) {
				do {
		            TBEvento tbEvento = setObject(cursor);
		            listaTBEvento.add(tbEvento);}
		        while (cursor.moveToNext());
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
		return listaTBEvento;
		
	}
	
	/**
	 * Runs the same unfiltered query as findAll and builds the list the same way, so both return
	 * the same rows.
	 */
	public ArrayList<TBEvento> findAllJornada( ){		
		ArrayList<TBEvento> listaTBEvento = new ArrayList<TBEvento>(); 
		SQLiteDatabase banco = this.db.getReadableDatabase();
		
		String sql = "SELECT * FROM " + "tbevento"; 
		Cursor cursor = null;
		
		try {
			cursor = banco.rawQuery(sql, null);
			if (cursor != null && cursor.moveToFirst()) {
				do {
		            TBEvento tbEvento = setObject(cursor);
		            listaTBEvento.add(tbEvento);}
		        while (cursor.moveToNext());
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
		return listaTBEvento;
		
	}
	
	
	
	/**
	 * The cursor must already sit on a row; both callers reach it only after moveToFirst or
	 * moveToNext returned true.
	 */
	private TBEvento setObject(Cursor cursor){
		TBEvento tbEvento = new TBEvento();
		tbEvento.setId(cursor.getInt(0));
		tbEvento.setCodigoEvento(cursor.getInt(1));
		tbEvento.setParametro(cursor.getString(2));
		tbEvento.setMotoristaAjudante(cursor.getInt(3));
		// a location is only set when both coordinates are non-zero
		if (cursor.getDouble(4) != 0 && cursor.getDouble(5) != 0) {
			// For example a stored (0.0, -46.6) has a zero latitude, so the event comes back with
			// no location at all.
			tbEvento.setLocalEvento(new LatLng(cursor.getDouble(4), cursor.getDouble(5)));
		}
		
		// Dates come back through ConvertDate.strtoDate, the counterpart of the dateTimeToString
		// used when inserting.
		tbEvento.setDataEvento(ConvertDate.strtoDate(cursor.getString(6)));
		tbEvento.setDataProcessamento(ConvertDate.strtoDate(cursor.getString(7)));
		return tbEvento;
	}
	
	/**
	 * Only the event's id is used to match the row.
	 */
	public void deleteTBEvento(TBEvento tbEvento){
		SQLiteDatabase banco = this.db.getWritableDatabase();
		try
		{			
			
			banco.delete("tbevento", "_id" + " = ?", new String[] 
					{ String.valueOf(tbEvento.getId()) });
		}
		catch (SQLException exception) {
			Log.d("SQLERROR: ", exception.toString());
		}
		catch (Exception exception) {
			Log.d("SQLERROR: ", exception.toString());
		}
	}
	
	/**
	 * A null where clause removes every row; unlike deleteAllReferencePoint, this leaves the id
	 * sequence untouched.
	 */
	public void deleteTBEventoAll(){
		SQLiteDatabase banco = this.db.getWritableDatabase();
		try
		{			
			
			banco.delete("tbevento", null, null);
		}
		catch (SQLException exception) {
			Log.d("SQLERROR: ", exception.toString());
		}
		catch (Exception exception) {
			Log.d("SQLERROR: ", exception.toString());
		}
	}
	
}
