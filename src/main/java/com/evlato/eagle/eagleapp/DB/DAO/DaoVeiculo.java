/*
 * Keeps vehicle records in the local SQLite table veiculo through the shared DatabaseHelper.
 * addVeiculo writes nineteen fields from a Veiculo. findById and findAll run SELECT * and pass
 * each row to setObject, which rebuilds a Veiculo from column positions 0 to 19. deleteVeiculo and
 * removeAll remove rows by _id. Each query method closes the cursor it creates in a finally block.
 * SQL errors are logged instead of thrown.
 */
package com.evlato.eagle.eagleapp.DB.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.evlato.eagle.eagleapp.DB.DatabaseHelper;
import com.evlato.eagle.eagleapp.Model.Veiculo;

import java.util.ArrayList;

public class DaoVeiculo {
    /**
     * Singleton helper from getInstance; each method fetches its own database from it per call.
     */
    private DatabaseHelper db;
    private Context context;

    public DaoVeiculo(Context ctx){
        this.context = ctx;
        db = DatabaseHelper.getInstance(this.context);
    }

    /* insert novo veiculo */
    public long addVeiculo(Veiculo veiculo){
        // Receives the row id returned by insert, which is -1 when the row is rejected; 0 remains
        // only when an SQLException reaches the catch block.
        long isOk = 0;
        SQLiteDatabase database = db.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("vecodigo", veiculo.getVecodigo());
        values.put("vemodulo", veiculo.getVemodulo());
        // A text field that is not set is stored as SQL NULL.
        values.put("veplaca", veiculo.getVeplaca());
        values.put("veprefixo", veiculo.getVeprefixo());
        values.put("moultimalat", veiculo.getMoultimaLat());
        values.put("moultimalong", veiculo.getMoultimaLong());
        values.put("vechassi", veiculo.getVechassi());
        values.put("vemaxpeso", veiculo.getVemaxpeso());
        values.put("vecubagem", veiculo.getVecubagem());
        values.put("veautonomia", veiculo.getVeautonomia());
        values.put("vemaxentregas", veiculo.getVemaxentregas());
        values.put("vemaxhoras", veiculo.getVemaxhoras());
        values.put("vecusto", veiculo.getVecusto());
        values.put("veproprietario", veiculo.getVeproprietario());
        values.put("vemotorista", veiculo.getVemotorista());
        values.put("veajudante", veiculo.getVeajudante());
        values.put("vevelocidademax", veiculo.getVevelocidademax());
        values.put("vedescricao", veiculo.getVedescricao());
        values.put("vestatus", veiculo.getVestatus());
        try{
            isOk = database.insert("veiculo", null, values);
        }catch(SQLException e){
            Log.d("SQLERROR: ", e.toString());
        }
        return isOk;
    }

    //Buscar por ID
    public Veiculo findById(int id){
        String row = "_id";
        // The id is an int, so for example 12 builds "SELECT * FROM veiculo where _id = 12 ;" and
        // no caller text reaches the SQL.
        String read = "SELECT * FROM " + "veiculo" +" "+"where"+" "+row+" = "+id+" ;";
        SQLiteDatabase database = db.getReadableDatabase();
        Cursor cursor = null;
        // This default empty Veiculo is returned when no row matches or an error is logged, so
        // callers never receive null.
        Veiculo retorno = new Veiculo();
        try{
            cursor = database.rawQuery(read, null);
            if(cursor != null && cursor.moveToFirst())
                retorno = setObject(cursor);

        }catch(SQLException e){
            Log.d("SQLERROR: ", e.toString());
        }catch(Exception e){
            Log.d("SQLERROR: ", e.toString());
        }finally{
            if(cursor != null){
                cursor.close();
            }
        }
        return retorno;
    }

    //Buscar todos
    public ArrayList<Veiculo> findAll(){
        // Created before the query, so an empty table gives an empty list, and an error returns
        // whatever rows were read before it.
        ArrayList<Veiculo> veiculo = new ArrayList<Veiculo>();
        SQLiteDatabase database = db.getReadableDatabase();
        String read = "SELECT * FROM " + "veiculo" +";";
        Cursor cursor = null;
        try{
            cursor = database.rawQuery(read, null);
            // moveToFirst is false for an empty result, which skips the loop. Otherwise the first
            // row is mapped before moveToNext advances, so every row is added once in query order.
            if(cursor != null && cursor.moveToFirst()){
                do{
                    veiculo.add(setObject(cursor));
                }while (cursor.moveToNext());
            }
        }catch(SQLException e){
            Log.d("SQLERROR: ", e.toString());
        }catch(Exception e){
            Log.d("SQLERROR: ", e.toString());
        }finally{
            if(cursor != null){
                cursor.close();
            }
        }
        return veiculo;
    }

    // Método para percorrer o cursor e setar os dados no Objeto
    private Veiculo setObject(Cursor cursor) {
        // Position 0 is _id and positions 1 to 19 follow the order in which addVeiculo writes its
        // columns. Columns 8, 9, 10 and 13 are read as doubles; 1, 2, 11 and 14 to 17 as ints; the
        // rest as strings. Changing the schema's column order would break this mapping.
        Veiculo veiculo = new Veiculo();
        veiculo.setId(cursor.getInt(0));
        veiculo.setVecodigo(cursor.getInt(1));
        veiculo.setVemodulo(cursor.getInt(2));
        veiculo.setVeplaca(cursor.getString(3));
        veiculo.setVeprefixo(cursor.getString(4));
        veiculo.setMoultimaLat(cursor.getString(5));
        veiculo.setMoultimaLong(cursor.getString(6));
        veiculo.setVechassi(cursor.getString(7));
        veiculo.setVemaxpeso(cursor.getDouble(8));
        veiculo.setVecubagem(cursor.getDouble(9));
        veiculo.setVeautonomia(cursor.getDouble(10));
        veiculo.setVemaxentregas(cursor.getInt(11));
        veiculo.setVemaxhoras(cursor.getString(12));
        veiculo.setVecusto(cursor.getDouble(13));
        veiculo.setVeproprietario(cursor.getInt(14));
        veiculo.setVemotorista(cursor.getInt(15));
        veiculo.setVeajudante(cursor.getInt(16));
        veiculo.setVevelocidademax(cursor.getInt(17));
        veiculo.setVedescricao(cursor.getString(18));
        veiculo.setVestatus(cursor.getString(19));
        return veiculo;
    }

    /**
     * Delete
     * @param veiculo
     */
    public void deleteVeiculo(Veiculo veiculo) {
        SQLiteDatabase database = db.getWritableDatabase();
        try{
            // The id goes in as a bound argument; if no row has that id, nothing is removed and
            // nothing is logged.
            database.delete("veiculo", "_id" + " = ?", new String[] { String.valueOf(veiculo.getId()) });
        }catch (SQLException e){
            Log.d("SQLERROR: ", e.toString());
        }catch (Exception e){
            Log.d("SQLERROR: ", e.toString());
        }
    }

    /**
     * Remove Apagar todos
     */
    public void removeAll(){
        SQLiteDatabase database = db.getWritableDatabase();
        try{
            // Only rows with _id greater than 0 match, so a row stored with _id 0 or a negative id
            // would remain.
            database.delete("veiculo", "_id" + " > ?", new String[] { String.valueOf(0) });
        }catch (SQLException e){
            Log.d("SQLERROR: ", e.toString());
        }catch (Exception e){
            Log.d("SQLERROR: ", e.toString());
        }
    }
}
