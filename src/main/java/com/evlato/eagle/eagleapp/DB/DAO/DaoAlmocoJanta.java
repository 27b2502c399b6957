/*
 * Writes AlmocoJanta records to the almoco_janta table, storing the date as text and each related
 * object only by its id. findById reverses this: it parses the date and asks DaoMotoristaAjudante,
 * DaoGeoPoint and DaoReferencePoint to load each related row, which is why the Context is kept.
 * SQL errors are logged, not thrown.
 */
package com.evlato.eagle.eagleapp.DB.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.evlato.eagle.eagleapp.DB.DatabaseHelper;
import com.evlato.eagle.eagleapp.Model.AlmocoJanta;
import com.evlato.eagle.eagleapp.Service.Utils.ConvertDate;

public class DaoAlmocoJanta {
    /**
     * Kept so findById can build the other DAOs it needs to resolve foreign ids.
     */
    private Context context;
    private DatabaseHelper db;
    public DaoAlmocoJanta(Context context){
        this.context = context;
        db = DatabaseHelper.getInstance(context);
    }
    /**
     * getMotoristaAjudante() must be non-null: its id is read before the try, which only covers
     * the insert, so a null there throws to the caller. Returns the new row id or -1.
     */
    public long addAlmocoJnata(AlmocoJanta obj){
        Log.d("insert ", "almocojanta");
        SQLiteDatabase sqLite = db.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("date", ConvertDate.dateToString(obj.getDate()));
        cv.put("motorista_ajudante_id", obj.getMotoristaAjudante().getId());
        // Position and reference point are optional; when absent their columns are left out, so
        // the row takes whatever default the table defines.
        if(obj.getPosition() != null) {
            cv.put("position_id", obj.getPosition().getId());
        }
        if(obj.getPontoReferencia() != null) {
            cv.put("point_reference_id", obj.getPontoReferencia().getId());
        }
        try{
            return sqLite.insert("almoco_janta", null, cv);
        }catch(SQLException erro){
            Log.d("SQLERROR: ", erro.toString());
        }
        return -1;
    }
    public AlmocoJanta findById(int id){
        Cursor cursor = null;
        // Returned unchanged, with default fields, when no row matches or the query fails.
        AlmocoJanta obj = new AlmocoJanta();
        SQLiteDatabase sqLite = db.getReadableDatabase();
        String sql =
                "SELECT * FROM almoco_janta" +
                        " where _id = "+id+" ;";
        try{
            cursor = sqLite.rawQuery(sql,null );
            if (cursor != null && cursor.moveToFirst()) {
                // Columns are read by index: 0 _id, 1 date, 2 motorista_ajudante_id, 3
                // position_id, 4 point_reference_id. Each related lookup opens its own query while
                // this cursor is still open.
                obj.setId(cursor.getInt(0));
                obj.setDate(ConvertDate.strtoDate(cursor.getString(1)));
                obj.setMotoristaAjudante(new DaoMotoristaAjudante(context).findById(cursor.getInt(2)));
                obj.setPosition(new DaoGeoPoint(context).findById(cursor.getInt(3)));
                obj.setPontoReferencia(new DaoReferencePoint(context).findById(cursor.getInt(4)));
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
        return obj;
    }

    /**
     * Deletes by the object's id; no matching row means nothing is removed.
     */
    public void deleteAlmocoJanta(AlmocoJanta obj){
        SQLiteDatabase sqlite = db.getWritableDatabase();
        try{
            String whereClaus = "_id = ?";
            String[] whereArgs = {String.valueOf(obj.getId())};
            sqlite.delete("almoco_janta", whereClaus, whereArgs);
        }catch(SQLException erro){
            Log.d("SQLERROR: ", erro.toString());
        }catch (Exception erro){
            Log.d("SQLERROR: ", erro.toString());
        }
    }
}
