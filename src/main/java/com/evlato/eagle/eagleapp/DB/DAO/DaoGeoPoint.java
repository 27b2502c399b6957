/*
 * Inserts, reads and deletes GeoPoint rows in the geo_point SQLite table through the
 * DatabaseHelper instance returned by DatabaseHelper.getInstance. addGeoPoint writes a whole list
 * inside one transaction and reuses one compiled statement for every point. The read methods copy
 * columns 0 to 6 of a row into a GeoPoint by position, so the table's column order must match
 * those indexes. Lookups hand back a GeoPoint with no fields filled from the database when no row
 * matches or the query throws, never null. The deletes remove by _id or empty the table, and they
 * log errors instead of throwing them.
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

import java.util.ArrayList;
import java.util.List;

public class DaoGeoPoint {
    /**
     * Obtained once in the constructor from DatabaseHelper.getInstance; each method opens its
     * database from it.
     */
    private DatabaseHelper db;
    private Context context;

    public DaoGeoPoint(Context context) {
        this.context = context;
        db = DatabaseHelper.getInstance(this.context);
    }

    /**
     * Takes a non-null list. A null list throws inside the try and yields -1, and an empty list
     * commits an empty transaction and returns 0.
     */
    public long addGeoPoint (List<GeoPoint> points) {

        //Pega o banco de dados no modo de escrita
        SQLiteDatabase database = db.getWritableDatabase();
        SQLiteStatement stmtInsert = null;
        long ret = 0;

        try {

            database.beginTransaction();

            // Seven placeholders in table column order. Parameter 1 takes the point's id (its
            // numeric code, the geopoint_id ponto_referencia keeps); without one it stays NULL.
            stmtInsert = database.compileStatement("INSERT INTO geo_point VALUES(?,?,?,?,?,?,?);");

            // The compiled statement is bound, executed and cleared once per point, so every point
            // goes through the same insert.
            for (GeoPoint point: points) {

                if (point.getId() > 0) stmtInsert.bindLong(1, point.getId());

                // A non-numeric point code throws here, and then no point of the list is kept.
                // A null code is stored as 0.
                stmtInsert.bindLong(2, point.getPointCode() != null ? Long.parseLong(point.getPointCode()) : 0);
                // bindString rejects null, so a point with a null latitude or longitude aborts the
                // whole list with -1.
                stmtInsert.bindString(3, point.getLatitude());
                stmtInsert.bindString(4, point.getLongitude());
                stmtInsert.bindString(5, point.getEndereco() != null ? point.getEndereco() : "");
                // A null radius is stored as 0, the same way a missing address or external code is
                // stored as an empty string.
                stmtInsert.bindLong(6, point.getRaio() != null ? point.getRaio() : 0);
                stmtInsert.bindString(7, point.getPoCodigoExterno() != null ? point.getPoCodigoExterno() : "");

                stmtInsert.execute();
                ret++;
                // Without clearing, a point whose id is 0 or below would keep the id bound for the
                // previous point and be inserted with it.
                stmtInsert.clearBindings();
            }
            // A transacao so e confirmada quando todos os pontos foram inseridos
            database.setTransactionSuccessful();

        } catch (Exception e) {
            // setTransactionSuccessful is skipped on this path, so endTransaction in the finally
            // block rolls back every row this loop already executed.
            ret = -1;
        } finally {
            // The statement is released on both paths before the transaction ends.
            if (stmtInsert != null) stmtInsert.close();
            if (database != null && database.isOpen()) {
                database.endTransaction();
            }
        }


        // The number of points inserted, or -1 when the list failed and nothing was kept.
        return ret;

    }

    /*
    * return Todos os registros do banco.
    * */
    public List<GeoPoint> getAll (){

        SQLiteDatabase database = db.getReadableDatabase();
        Cursor cursor = null;
        List<GeoPoint> objects = new ArrayList<>();

        // SELECT * returns columns in table order, and the loop below reads them by index: 0 is
        // _id, 1 the point code, 6 the external code.
        String query = "SELECT * FROM " + "geo_point" + ";" ;

        try {

            cursor = database.rawQuery(query, null);

            if (cursor != null) {

                if (cursor.moveToFirst()) {
                    do {
                        GeoPoint obj = new GeoPoint();
                        obj.setId(cursor.getInt(0));
                        obj.setPointCode(cursor.getString(1));
                        obj.setLatitude(cursor.getString(2));
                        obj.setLongitude(cursor.getString(3));
                        obj.setEndereco(cursor.getString(4));
                        obj.setRaio(cursor.getInt(5));
                        obj.setPoCodigoExterno(cursor.getString(6));
                        objects.add(obj);
                    } while (cursor.moveToNext());
                }

            }

            // Returning from inside the try still runs the finally block, so the cursor is closed
            // on success too.
            return objects;

        } catch (SQLException e) {
            Log.d("SQLERROR: ",e.toString());
        } catch (Exception e) {
            Log.d("SQLERROR: ",e.toString());
        }
        finally {
            if (cursor != null){
                cursor.close();
            }
        }

        // Reached only after a logged exception, and then it returns whatever rows were mapped
        // before the failure, possibly a partial list.
        return objects;

    }

    /*
    * @param int $code - Id do registro no banco local
    * return Resultado da consulta
    * */
    public GeoPoint findById(int code) {

        SQLiteDatabase database = db.getReadableDatabase();
        Cursor cursor = null;
        GeoPoint point = new GeoPoint();

        // Only the first matching row is read. With no match the method returns a new GeoPoint
        // whose fields keep their constructor defaults.
        String query = "SELECT * FROM " + "geo_point" + " where "
                + "_id" + " = " + code + " ;";

        try {

            cursor = database.rawQuery(query, null);

            if (cursor != null) {

                if (cursor.moveToFirst()) {
                    point.setId(cursor.getInt(0));
                    point.setPointCode(cursor.getString(1));
                    point.setLatitude(cursor.getString(2));
                    point.setLongitude(cursor.getString(3));
                    point.setEndereco(cursor.getString(4));
                    point.setRaio(cursor.getInt(5));
                    point.setPoCodigoExterno(cursor.getString(6));
                }

            }

            return point;

        } catch (SQLException e) {
            Log.d("SQLERROR: ",e.toString());
        } catch (Exception e) {
            Log.d("SQLERROR: ",e.toString());
        }
        finally {
            if (cursor != null){
                cursor.close();
            }
        }

        // Reached only after a logged exception, possibly with some fields already set from the
        // row.
        return point;

    }

    /*
    * @param String $pontCode - Codigo unico do registro no geo point
    * return Resultado da consulta
    * */
    public GeoPoint findByPontCode(String pontCode) {

        SQLiteDatabase database = db.getReadableDatabase();
        Cursor cursor = null;
        GeoPoint point = new GeoPoint();

        // Filters on po_codigo_externo, read back as column 6, not on the point code in column 1.
        String query = "SELECT * FROM " + "geo_point" + " where "
                + "po_codigo_externo" + " = ? ;";

        try {

            // A null pontCode makes the bind throw IllegalArgumentException, which the generic
            // catch logs. The caller then receives an unfilled GeoPoint.
            cursor = database.rawQuery(query, new String[]{pontCode});

            if (cursor != null) {

                if (cursor.moveToFirst()) {
                    point.setId(cursor.getInt(0));
                    point.setPointCode(cursor.getString(1));
                    point.setLatitude(cursor.getString(2));
                    point.setLongitude(cursor.getString(3));
                    point.setEndereco(cursor.getString(4));
                    point.setRaio(cursor.getInt(5));
                    point.setPoCodigoExterno(cursor.getString(6));
                }

            }

            return point;

        } catch (SQLException e) {
            Log.d("SQLERROR: ",e.toString());
        } catch (Exception e) {
            Log.d("SQLERROR: ",e.toString());
        }
        finally {
            if (cursor != null){
                cursor.close();
            }
        }

        return point;

    }

    /*
    *@param GeoPoint $point - Removendo Registros no banco de dados de acordo com o obj passado
    * */
    public void deleteGeoPoint(GeoPoint point) {

        SQLiteDatabase database = db.getWritableDatabase();

        try {
            String where = "_id" + " = ?";
            // Matches the row by the object's _id. The count of deleted rows is discarded, so a
            // missing row is not reported.
            String[] args = {String.valueOf(point.getId())};
            database.delete("geo_point",where,args);
        } catch (SQLException e) {
            Log.d("SQLERROR: ",e.toString());
        } catch (Exception e) {
            Log.d("SQLERROR: ",e.toString());
        }

    }

    public void deleteAll() {

        SQLiteDatabase database = db.getWritableDatabase();

        try {
            // A null where clause deletes every row of geo_point.
            database.delete("geo_point",null,null);
        } catch (SQLException e) {
            Log.d("SQLERROR: ",e.toString());
        } catch (Exception e) {
            Log.d("SQLERROR: ",e.toString());
        }

    }
}
