/*
 * Stores and reads app-user records in the local SQLite table usuario_app through the shared
 * DatabaseHelper. addUsuarioApp writes nine fields from a UsuarioApp. findById selects a row by
 * _id and hands it to setObj, which rebuilds the object from column positions. The two delete
 * methods remove one row or all rows. SQL errors are logged rather than thrown, so callers see
 * failure only through return values.
 */
package com.evlato.eagle.eagleapp.DB.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.util.Log;

import com.evlato.eagle.eagleapp.DB.DatabaseHelper;
import com.evlato.eagle.eagleapp.Model.UsuarioApp;

import java.io.ByteArrayOutputStream;

public class DaoUsuarioApp {
    /**
     * Obtained once from DatabaseHelper.getInstance; each method asks it for a fresh readable or
     * writable database instead of keeping one open.
     */
    private DatabaseHelper db;
    private Context context;

    public DaoUsuarioApp(Context ctx) {
        this.context = ctx;
        db = DatabaseHelper.getInstance(this.context);
    }

    /**
     * Returns the row id that insert gives for the new row, which is -1 when the row cannot be
     * stored; it stays 0 only if an SQLException reaches the catch block.
     */
    public long addUsuarioApp(UsuarioApp usuarioapp) {
        Log.d("insert ","usuarioapp");
        long isOk = 0;
        SQLiteDatabase database = db.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("usacodigo", usuarioapp.getUsacodigo());
        values.put("usacliente", usuarioapp.getUsacliente());
        values.put("usuausuario", usuarioapp.getUsuausuario());
        values.put("usa_perfil", usuarioapp.getUsaperfil());
        values.put("usa_status", usuarioapp.getUsastatus());
        values.put("usa_rastreado", usuarioapp.getUsarastreado());
        values.put("usa_image", usuarioapp.getUsaimage());
        values.put("clnome", usuarioapp.getClnome());
        values.put("usa_nome", usuarioapp.getUsuanome());
        try {
            isOk = database.insert("usuario_app", null, values);
        } catch (SQLException e) {
            Log.d("SQLERROR: ", e.toString());
        }
        return isOk;
    }

    public static byte[] getBitmapAsByteArray(Bitmap bitmap) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument 0 does not lower image quality; the whole
        // bitmap is encoded into the in-memory stream.
        bitmap.compress(Bitmap.CompressFormat.PNG, 0, outputStream);
        return outputStream.toByteArray();
    }


    // Buscar por ID
    public UsuarioApp findById(int id){
        String row = "_id";
        // The id is an int, so no text enters the SQL; for example id 5 gives "SELECT * FROM
        // usuario_app where _id = 5 ;".
        String read = "SELECT * FROM " + "usuario_app" +" "+"where"+" "+row+" = "+id+" ;";
        SQLiteDatabase database = db.getReadableDatabase();
        Cursor cursor = null;
        // Starts as an empty object, so a missing row or a logged error returns a blank UsuarioApp
        // instead of null.
        UsuarioApp retorno = new UsuarioApp();
        try{
            cursor = database.rawQuery(read, null);
            if(cursor != null && cursor.moveToFirst())
                retorno = setObj(cursor);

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

    /**
     * Delete Usuario App
     * @param usuarioapp
     */
    public void deleteUsuarioApp(UsuarioApp usuarioapp) {
        SQLiteDatabase database = db.getWritableDatabase();
        try{
            database.delete("usuario_app", "_id" + " = ?", new String[] { String.valueOf(usuarioapp.getId()) });
        }catch (SQLException e){
            Log.d("SQLERROR: ", e.toString());
        }catch (Exception e){
            Log.d("SQLERROR: ", e.toString());
        }
    }

    public void deleteAllUsuarioApp(){
        SQLiteDatabase database = db.getWritableDatabase();
        try{
            // Matches every row whose _id is 0 or more.
            database.delete("usuario_app", "_id" + " >= ?", new String[] { String.valueOf(0) });
        }catch (SQLException e){
            Log.d("SQLERROR: ", e.toString());
        }catch (Exception e){
            Log.d("SQLERROR: ", e.toString());
        }
    }


    //Método para percorrer o cursor e setar os dados no Objeto
    private UsuarioApp setObj(Cursor cursor){
        // Reads by column index, so the table must list _id first and then the nine fields in the
        // order addUsuarioApp writes them; a reordered schema would fill the wrong fields without
        // any error.
        UsuarioApp usuarioapp = new UsuarioApp();
        usuarioapp.setId(cursor.getInt(0));
        usuarioapp.setUsacodigo(cursor.getInt(1));
        usuarioapp.setUsacliente(cursor.getInt(2));
        usuarioapp.setUsuausuario(cursor.getInt(3));
        usuarioapp.setUsaperfil(cursor.getString(4));
        usuarioapp.setUsastatus(cursor.getString(5));
        usuarioapp.setUsarastreado(cursor.getString(6));
        usuarioapp.setUsaimage(cursor.getString(7));
        usuarioapp.setClnome(cursor.getString(8));
        usuarioapp.setUsuanome(cursor.getString(9));
        return usuarioapp;
    }

}
