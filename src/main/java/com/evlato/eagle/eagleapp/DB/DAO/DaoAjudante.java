/*
 * Stores and reads Ajudante rows in the "ajudante" SQLite table through the shared DatabaseHelper
 * instance obtained in the constructor. Inserts copy five model fields into named columns, while
 * both finders rebuild objects by column position through setObject, so the table's column order
 * must match that mapping. Every method catches SQLException and only logs it, so callers get -1,
 * a default object or an empty list instead of an exception.
 */
package com.evlato.eagle.eagleapp.DB.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.evlato.eagle.eagleapp.DB.DatabaseHelper;
import com.evlato.eagle.eagleapp.Model.Ajudante;

import java.util.ArrayList;

public class DaoAjudante {
    /**
     * Singleton helper; each method asks it for a database handle on demand instead of holding
     * one.
     */
    private DatabaseHelper db;
    public DaoAjudante(Context context){
        db = DatabaseHelper.getInstance(context);
    }
    /**
     * A SQLException from the insert is only logged and never reaches the caller. Returns the new
     * row id, or -1 when the insert fails.
     */
    public long addAjudante(Ajudante ajudante){
        Log.d("insert ", "ajudante");
        SQLiteDatabase sqLite = db.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("mtcodigo", ajudante.getMtcodigo());
        cv.put("mtnome", ajudante.getMtnome());
        cv.put("mttelefone", ajudante.getMttelefone());
        cv.put("mtperfil", ajudante.getMtperfil());
        cv.put("mtcliente", ajudante.getMtcliente());
        try{
            return sqLite.insert("ajudante", null, cv);
        }catch(SQLException erro){
            Log.d("SQLERROR: ", erro.toString());
        }
        return -1;
    }
    /**
     * When no row has this id, or the query throws, the freshly constructed Ajudante with default
     * fields is returned rather than null. The int id is concatenated straight into the SQL text.
     */
    public Ajudante findById(int id){
        Cursor cursor = null;
        Ajudante ajudante = new Ajudante();
        SQLiteDatabase sqLite = db.getReadableDatabase();
        String sql =
                "SELECT * FROM ajudante" +
                        " where _id = "+id+" ;";
        try{
            cursor = sqLite.rawQuery(sql,null );
            // moveToFirst returns false on an empty result, which leaves the default object in
            // place.
            if (cursor != null && cursor.moveToFirst()) {
                ajudante = setObject(cursor);
            }
        }catch (SQLException erro){
            Log.d("SQLERROR: ", erro.toString());
        } catch (Exception erro){
            Log.d("SQLERROR: ", erro.toString());
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ajudante;
    }


    /**
     * Returns an empty list for an empty table or a failed query, never null.
     */
    public ArrayList<Ajudante> findAll(){
        Cursor cursor = null;
        ArrayList<Ajudante> resultado = new ArrayList<Ajudante>();
        SQLiteDatabase sqlite = db.getReadableDatabase();
        String sql = "SELECT * FROM ajudante;";
        try{
            cursor = sqlite.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                // A do-while is used because moveToFirst has already positioned on row one; a
                // plain while on moveToNext would skip it.
                do {
                    resultado.add(setObject(cursor));
                } while (cursor.moveToNext()) ;
            }
        }catch(SQLException erro){
            Log.d("SQLERROR: ", erro.toString());
        }catch (Exception erro){
            Log.d("SQLERROR: ", erro.toString());
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return resultado;
    }
    /**
     * Reads the cursor's current row by index (0 _id, 1 mtcodigo, 2 mtnome, 3 mttelefone, 4
     * mtperfil, 5 mtcliente) without moving the cursor, so it relies on SELECT * returning columns
     * in that order.
     */
    private Ajudante setObject(Cursor cursor){
        Ajudante ajudante = new Ajudante();
        ajudante.setId(cursor.getInt(0));
        ajudante.setMtcodigo(cursor.getInt(1));
        ajudante.setMtnome(cursor.getString(2));
        ajudante.setMttelefone(cursor.getString(3));
        ajudante.setMtperfil(cursor.getString(4));
        ajudante.setMtcliente(cursor.getInt(5));

        return ajudante;

    }
    /**
     * Matches only on the object's id, bound through whereArgs; an id with no row deletes nothing
     * and raises no error.
     */
    public void deleteAjudante(Ajudante ajudante){
        SQLiteDatabase sqlite = db.getWritableDatabase();
        try{
            String whereClaus = "_id = ?";
            String[] whereArgs = {String.valueOf(ajudante.getId())};
            sqlite.delete("ajudante", whereClaus, whereArgs);
        }catch(SQLException erro){
            Log.d("SQLERROR: ", erro.toString());
        }catch (Exception erro){
            Log.d("SQLERROR: ", erro.toString());
        }
    }
    public void removeAll(){
        SQLiteDatabase sqlite = db.getWritableDatabase();
        try{
            // Deletes only rows whose _id is greater than 0; a row stored with _id 0 or a negative
            // id would stay in the table.
            String whereClaus = "_id > ?";
            String[] whereArgs = {String.valueOf(0)};
            sqlite.delete("ajudante", whereClaus, whereArgs);
        }catch(SQLException erro){
            Log.d("SQLERROR: ", erro.toString());
        }catch (Exception erro){
            Log.d("SQLERROR: ", erro.toString());
        }
    }
}
