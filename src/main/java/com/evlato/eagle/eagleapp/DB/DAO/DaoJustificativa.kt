/*
 * Stores and reads rows of the justificativas table, whose three columns are a numeric code, a
 * description and a numeric client, through the shared DatabaseHelper instance. Writes bind values
 * into one compiled statement that is reused for every row. Reads map cursor columns by position
 * into Justificativas objects. Read and delete errors are logged and swallowed, so callers get an
 * empty list, null or nothing rather than an exception.
 */
package com.evlato.eagle.eagleapp.DB.DAO

import android.content.Context
import android.database.Cursor
import android.database.SQLException
import android.util.Log

import com.evlato.eagle.eagleapp.DB.DatabaseHelper
import com.evlato.eagle.eagleapp.Model.Justificativas

class DaoJustificativa(context: Context) {
    var context: Context? = context
    /**
     * Every method opens its readable or writable database from this helper; the methods that use
     * ?. do nothing when it is null.
     */
    var db: DatabaseHelper? = DatabaseHelper.getInstance(context)

    /**
     * Runs each insert on its own with no transaction, so a null jucodigo or jucliente throws at
     * the !! after earlier rows are already stored. It returns 0 whether the list has zero rows or
     * many.
     */
    fun addJustificativa(justList: MutableList<Justificativas>): Long {

        val db = db!!.writableDatabase

        // VALUES is positional, so the three binds must follow the table's column order: code,
        // description, client.
        val statement = db.compileStatement("INSERT INTO justificativas VALUES(?,?,?);")
        for (justificativas in justList) {
            statement.bindLong(1, justificativas.jucodigo!!.toLong())
            statement.bindString(2, justificativas.judescricao)
            statement.bindLong(3, justificativas.jucliente!!.toLong())
            statement.execute()
            // Clears the bindings so the next row starts with no values left from this one.
            statement.clearBindings()
        }

        return 0
    }

    fun getAllJustificativa(): MutableList<Justificativas> {

        var justificativasList: MutableList<Justificativas> = mutableListOf()
        val db = db?.readableDatabase

        var cursor: Cursor? = null
        try {

            cursor = db?.rawQuery("SELECT * FROM justificativas;", null)

            // moveToFirst is false on an empty table, so the empty list is returned.
            if (cursor != null && cursor!!.moveToFirst()) {
                do {
                    // The indices 0 to 2 mirror the insert order above.
                    val jucodigo = cursor!!.getInt(0)
                    val judescricao = cursor!!.getString(1)
                    val jucliente = cursor!!.getInt(2)

                    justificativasList.add(Justificativas(jucodigo!!,judescricao, jucliente!!))

                } while (cursor!!.moveToNext())
            }
        } catch (e: SQLException) {
            //Mostra mensagem de erro do banco
            Log.d("SQLERROR: ", e.toString());
        } catch (e: Exception) {
            //Mostra outro tipo de erro
            Log.d("SQLERROR: ", e.toString());
        } finally {
            cursor?.close()
        }

        return justificativasList
    }

    fun findById(id: Int): Justificativas? {
        var justificativas: Justificativas? = null
        val db = db?.readableDatabase
        // id is an Int, so the interpolated text is only digits and an optional minus sign.
        val query = "SELECT * FROM justificativas where jucodigo = $id;"
        var cursor: Cursor? = null

        try {
            cursor = db?.rawQuery(query, null)

            // Only the first matching row is read. With no match, or on error, null is returned.
            if (cursor != null && cursor!!.moveToFirst()) {

                val jucodigo = cursor!!.getInt(0)
                val judescricao = cursor!!.getString(1)
                val jucliente = cursor!!.getInt(2)

                justificativas = Justificativas(jucodigo!!, judescricao, jucliente!!)

            }
        } catch (e: SQLException) {
            //Mostra mensagem de erro do banco
            Log.d("SQLERROR: ", e.toString());

        } catch (e: Exception) {
            //Mostra outro tipo de erro
            Log.d("SQLERROR: ", e.toString());
        } finally {
            cursor?.close()
        }
        return justificativas
    }

    fun deleteAll() {

        val db = db?.writableDatabase
        try {
           // A null where clause deletes every row in the table.
           db?.delete("justificativas", null, null)
        } catch (e: SQLException) {
            //Mostra mensagem de erro do banco
            Log.d("SQLERROR: ", e.toString());
        } catch (e: Exception) {
            //Mostra outro tipo de erro
            Log.d("SQLERROR: ", e.toString());
        }
    }

    fun deleteById(id: Int) {

        val db = db?.writableDatabase
        try {
            db?.delete("justificativas", "jucodigo = ?", arrayOf(id.toString()))
        } catch (e: SQLException) {
            //Mostra mensagem de erro do banco
            Log.d("SQLERROR: ", e.toString());
        } catch (e: Exception) {
            //Mostra outro tipo de erro
            Log.d("SQLERROR: ", e.toString());
        }
    }
}
