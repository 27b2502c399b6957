/*
 * Saves and loads MotoristaAjudante rows in the motorista_ajudante table through the
 * DatabaseHelper instance. The insert names each column, but every read goes through setObj, which
 * maps columns 0 to 7 by position. setObj also loads the linked last position, whose id sits in
 * column 6, through DaoGeoPoint.findById. Only that id is stored, so the GeoPoint must already
 * exist in geo_point for a later read to return a filled position. Lookups by _id or by auth token
 * return an unfilled MotoristaAjudante when nothing matches.
 */
package com.evlato.eagle.eagleapp.DB.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.evlato.eagle.eagleapp.DB.DatabaseHelper;
import com.evlato.eagle.eagleapp.Model.MotoristaAjudante;

public class DaoMotoristaAjudante {

    private DatabaseHelper db;
    /**
     * Kept so setObj can build the DaoGeoPoint that loads each record's last position.
     */
    private Context context;

    public DaoMotoristaAjudante(Context context) {

        this.context = context;
        db = DatabaseHelper.getInstance(this.context);
    }

    /**
     * Returns the row id from SQLiteDatabase.insert, or -1 when the insert fails.
     */
    public long addMotoristaAjudante (MotoristaAjudante motoristaAjudante){

        SQLiteDatabase database = db.getWritableDatabase();
        ContentValues values = new ContentValues();

        try {
            values.put("nome", motoristaAjudante.getName());
            values.put("mt_codigo", motoristaAjudante.getMtcodigo());
            values.put("prefixo_veiculo", motoristaAjudante.getPrefixoVeiculo());
            values.put("placa_veiculo", motoristaAjudante.getPlacaVeiculo());
            values.put("codigo_motorista_ajudante", motoristaAjudante.getCodigo_motorista_ajudante());
            // Without a last position the ultima_posicao_id column is left out of the insert and
            // takes the table's default.
            if (motoristaAjudante.getUltimaPosicao() != null){
                values.put("ultima_posicao_id", motoristaAjudante.getUltimaPosicao().getId());
            }
            values.put("auth_token", motoristaAjudante.getAuth_token());

        } catch (SQLException e) {
            Log.d("SQLERROR: ",e.toString());
        } catch (Throwable e) {
            // Qualquer outro erro e ignorado; insere os valores ja preenchidos
        }

        // Runs even after the Throwable branch, so a partially filled set of values is still
        // inserted.
        return database.insert("motorista_ajudante",null,values);

    }

    /*
* @param int $code - Id do registro no banco local
* return Resultado da consulta
* */
    public MotoristaAjudante findById(int code) {

        SQLiteDatabase database = db.getReadableDatabase();
        Cursor cursor = null;
        MotoristaAjudante obj = new MotoristaAjudante();

        String query = "SELECT * FROM " + "motorista_ajudante" + " where "
                + "_id" + " = " + code + " ;";

        try {

            cursor = database.rawQuery(query, null);

            if (cursor != null) {

                if (cursor.moveToFirst()) {

                    obj = setObj(cursor);
                }

            }

            return obj;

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

        return obj;

    }

    /*
    *@param MotoristaAjudante $motoristaAjudante - Removendo Registros no banco de dados de acordo com o obj passado
    * */
    public void deleteMotoristaAjudante(MotoristaAjudante motoristaAjudante) {

        SQLiteDatabase database = db.getWritableDatabase();

        try {
            String where = "_id" + " = ?";
            String[] args = {String.valueOf(motoristaAjudante.getId())};
            database.delete("motorista_ajudante",where,args);
        } catch (SQLException e) {
            Log.d("SQLERROR: ",e.toString());
        } catch (Exception e) {
            Log.d("SQLERROR: ",e.toString());
        }

    }

    public void deleteAllMotoristaAjudante() {

        SQLiteDatabase database = db.getWritableDatabase();

        try {
            // Removes each row whose _id is 0 or greater, where DaoGeoPoint.deleteAll passes no
            // filter at all.
            String where = "_id" + " >= ?";
            String[] args = {String.valueOf(0)};
            database.delete("motorista_ajudante",where,args);
        } catch (SQLException e) {
            Log.d("SQLERROR: ",e.toString());
        } catch (Exception e) {
            Log.d("SQLERROR: ",e.toString());
        }
    }

    /**
     * LIMIT 1 keeps only the first row when several share the token. A null token throws on
     * binding, which is logged, and the method returns an unfilled object.
     */
    public MotoristaAjudante finByToken (String token) {

        SQLiteDatabase database = db.getReadableDatabase();
        Cursor cursor = null;
        MotoristaAjudante obj = new MotoristaAjudante();

        String query = "SELECT * FROM " + "motorista_ajudante" + " where "
                + "auth_token" + " = ? LIMIT 1 ;";

        try {

            cursor = database.rawQuery(query, new String[]{token});

            if (cursor != null) {

                if (cursor.moveToFirst()) {

                    obj = setObj(cursor);
                }

            }

            return obj;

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

        return obj;

    }

    //Metodo para setar dados
    private MotoristaAjudante setObj (Cursor cursor){

        // Any exception while mapping is swallowed, so the caller can receive an object filled
        // only up to the failing column.
        MotoristaAjudante obj = new MotoristaAjudante();

        try {

            // Read order is _id, mt_codigo, nome, prefixo_veiculo, codigo_motorista_ajudante,
            // placa_veiculo, ultima_posicao_id, auth_token. This differs from the order used in
            // the insert, so it depends on the table's column order.
            obj.setId(cursor.getInt(0));
            obj.setMtcodigo(cursor.getInt(1));
            obj.setName(cursor.getString(2));
            obj.setPrefixoVeiculo(cursor.getInt(3));
            obj.setCodigo_motorista_ajudante(cursor.getString(4));
            obj.setPlacaVeiculo(cursor.getString(5));
            // Runs a second query on geo_point for every row mapped, while the caller's cursor is
            // still open.
            obj.setUltimaPosicao(new DaoGeoPoint(context).findById(cursor.getInt(6)));
            obj.setAuth_token(cursor.getString(7));

        } catch (Exception e) {

        }

        return obj;

    }

}
