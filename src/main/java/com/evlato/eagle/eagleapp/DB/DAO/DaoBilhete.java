/*
 * Stores Bilhete records in the bilhete table: module code, coordinates as text, ignition,
 * direction, movement, speed, plate, the motorista id, two timestamps and a transmission reason
 * code. Readable and writable handles are opened once in the constructor and reused by every
 * method. Reads go through setObj, which maps by column position and loads the motorista with a
 * DaoMotoristaAjudante query, so findAll runs one extra query per row. Errors are caught and
 * logged, never rethrown, except for unexpected exceptions in addBilhete.
 */
package com.evlato.eagle.eagleapp.DB.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.evlato.eagle.eagleapp.DB.DatabaseHelper;
import com.evlato.eagle.eagleapp.Model.Bilhete;
import com.evlato.eagle.eagleapp.Service.Utils.ConvertDate;

import java.util.ArrayList;

public class DaoBilhete {

    /**
     * Passed to DaoMotoristaAjudante in setObj to resolve the stored motorista id.
     */
    private Context context;
    private DatabaseHelper db;
    /**
     * Both handles are fetched once in the constructor and have package visibility.
     */
    SQLiteDatabase ler;
    SQLiteDatabase esc;
    public DaoBilhete(Context context){
        this.context = context;
        db = DatabaseHelper.getInstance(context);
        ler = db.getReadableDatabase();
        esc = db.getWritableDatabase();
    }


    /**
     * getBimotorista() must be non-null, since its id is read while building the values outside
     * the try. Only SQLException is caught, giving -1; any other exception from insert reaches the
     * caller.
     */
    public long addBilhete(Bilhete bilhete){

        ContentValues cv = new ContentValues();
        cv.put("codigobimodulo", bilhete.getBicodigomodulo());
        cv.put("bilatitude", bilhete.getBilatitude());
        cv.put("bilongitude", bilhete.getBilongitude());
        cv.put("biignicao", bilhete.getBiignicao());
        cv.put("bidirecao", bilhete.getBidirecao());
        cv.put("bimovimento", bilhete.getBimovimento());
        cv.put("bivelocidade", bilhete.getBivelocidade());
        cv.put("biplaca", bilhete.getBiplaca());
        cv.put("bi_id_motorista", bilhete.getBimotorista().getId());
        // Both timestamps are stored as text via dateTimeToString and parsed back in setObj.
        cv.put("data_evento", ConvertDate.dateTimeToString(bilhete.getDataEvento()));
        cv.put("data_processamento", ConvertDate.dateTimeToString(bilhete.getDataProcessamento()));
        cv.put("motivo_transmissao", bilhete.getMotivoTransmissao());
        try{
            Log.d("bilhetes ", "insret");
            return ler.insert("bilhete", null, cv);
        }catch(SQLException erro){
            Log.d("SQLERROR: ", erro.toString());
        }
        return -1;
    }
    /**
     * An empty table or failed query yields an empty list; the do-while keeps the first row that
     * moveToFirst already selected.
     */
    public ArrayList<Bilhete> findAll(){
        Cursor cursor = null;
        ArrayList<Bilhete> resultado = new ArrayList<Bilhete>();
        String sql = "SELECT * FROM bilhete;";
        try{
            cursor = ler.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    resultado.add(setObj(cursor));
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
     * A default Bilhete comes back when the id has no row or the query fails, so a miss is not
     * signalled by null.
     */
    public Bilhete findById(int id){
        Bilhete obj = new Bilhete();
        String sql =
                "SELECT * FROM bilhete" +
                        " where _id = "+id+" ;";
        Cursor cursor = null;
        try{
            cursor = ler.rawQuery(sql,null );
            if (cursor != null && cursor.moveToFirst()) {
                obj = setObj(cursor);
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

    //remover um bilhete da tabela pelo seu _id
    public void deleteBilhete(Bilhete obj){
        String whereClaus;
        try{
            whereClaus = "_id = ?";
            String[] whereArgs = {String.valueOf(obj.getId())};

            // Binding the id through whereArgs; an id with no row deletes nothing.
            esc.delete("bilhete", whereClaus, whereArgs);
        }catch(SQLException erro){
            Log.d("SQLERROR: ", erro.toString());
        }catch (Exception erro){
            Log.d("SQLERROR: ", erro.toString());
        }
    }
    /**
     * A null where clause makes SQLite delete every row in the table.
     */
    public void deleteAll(){
        try{
            esc.delete("bilhete", null, null);
        }catch(SQLException erro){
            Log.d("SQLERROR: ", erro.toString());
        }catch (Exception erro){
            Log.d("SQLERROR: ", erro.toString());
        }
    }
    /**
     * Maps the current row by index, 0 _id through 12 motivo_transmissao, so it depends on the
     * table's column order matching these positions.
     */
    private Bilhete setObj(Cursor cursor){
        Bilhete obj = new Bilhete();
        obj.setId(cursor.getInt(0));
        obj.setBicodigomodulo(cursor.getInt(1));
        obj.setBilatitude(cursor.getString(2));
        obj.setBilongitude(cursor.getString(3));
        obj.setBiignicao(cursor.getInt(4));
        obj.setBidirecao(cursor.getInt(5));
        obj.setBimovimento(cursor.getInt(6));
        obj.setBivelocidade(cursor.getInt(7));
        obj.setBiplaca(cursor.getString(8));
        // Runs a nested query per row while the caller's cursor is still open; column 9 holds the
        // motorista id written by addBilhete.
        obj.setBimotorista(new DaoMotoristaAjudante(context).findById(cursor.getInt(9)));
        obj.setDataEvento(ConvertDate.strtoDate(cursor.getString(10)));
        obj.setDataProcessamento(ConvertDate.strtoDate(cursor.getString(11)));
        obj.setMotivoTransmissao(cursor.getInt(12));
        return obj;
    }
}
