package com.evlato.eagle.eagleapp.DB.DAO

import android.content.Context
import android.database.Cursor
import android.database.SQLException
import android.database.sqlite.SQLiteStatement
import android.util.Log

import com.evlato.eagle.eagleapp.DB.DatabaseHelper
import com.evlato.eagle.eagleapp.Model.Rotas

/**
 * Data access for the rotas table; the helper comes from DatabaseHelper.getInstance with the given
 * context.
 */
class DaoRota(context: Context) {
    var context: Context? = context
    var db: DatabaseHelper? = DatabaseHelper.getInstance(context)

    /**
     * Inserts all routes inside one transaction with one reused statement. A null roCodigo,
     * roPontoSaida or roPontoRetorno throws at the !! and is caught below, and then no route is
     * kept. Returns the number of routes inserted, or -1 when the list failed.
     */
    fun addRoute(r: MutableList<Rotas>): Long {

        val db = db!!.writableDatabase
        var statement: SQLiteStatement? = null
        var ret: Long = 0

        try {
            db.beginTransaction()
            // Six positional placeholders: code, date, departure point, return point, status,
            // plate, matching the binds below.
            statement = db.compileStatement("INSERT INTO rotas VALUES(?,?,?,?,?,?);")
            for (rotas in r) {
                statement.bindLong(1, rotas.roCodigo!!.toLong())
                statement.bindString(2, rotas.roData)
                statement.bindLong(3, rotas.roPontoSaida!!.toLong())
                statement.bindLong(4, rotas.roPontoRetorno!!.toLong())
                statement.bindString(5, rotas.roStatus)
                statement.bindString(6, rotas.roPlaca)
                statement.execute()
                ret++
                statement.clearBindings()
            }
            db.setTransactionSuccessful()

        } catch (e: Exception) {
            // Error in between database transaction
            ret = -1
        } finally {
            statement?.close()
            db.endTransaction()
        }
        return ret
    }

    /**
     * The plate is bound as an argument, not interpolated. Rows come back in ascending rocodigo
     * order; no match or an error gives an empty list.
     */
    fun getAllRoute(placa: String): MutableList<Rotas> {

        var routeList: MutableList<Rotas> = mutableListOf()
        val db = db?.readableDatabase
        val query = "SELECT * FROM rotas where roplaca = ? ORDER BY rocodigo;"
        var cursor: Cursor? = null

        try {
            cursor = db?.rawQuery(query, arrayOf(placa))

            if (cursor != null && cursor!!.moveToFirst()) {
                do {

                    // Indexes 0 to 5 follow the rotas column order used by the insert above.
                    val rocodigo = cursor!!.getInt(0)
                    val rodata = cursor!!.getString(1)
                    val ropontosaida = cursor!!.getInt(2)
                    val roPontoRetorno = cursor!!.getInt(3)
                    val rostatus = cursor!!.getString(4)
                    val roplaca = cursor!!.getString(5)


                    routeList.add(Rotas(rocodigo, rodata, ropontosaida, roPontoRetorno, rostatus, roplaca))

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

        return routeList
    }

    /**
     * Returns true even when no row has this code, and false when the update fails. codigo is an
     * Int, so interpolating it yields only digits, while status is bound.
     */
    fun updateStatusRota(codigo: Int, status: String): Boolean {

        val db = db!!.writableDatabase
        var statement: SQLiteStatement? = null

        try {
            db.beginTransaction()
            statement = db.compileStatement("UPDATE rotas SET rostatus = ? WHERE rocodigo = $codigo")
            statement.bindString(1, status)
            statement.execute()
            statement.clearBindings()
            db.setTransactionSuccessful()

        } catch (e: Exception) {
            // Error in between database transaction
            return false
        } finally {
            statement?.close()
            db.endTransaction()
        }

        return true
    }

    /**
     * Like getAllRoute but across every plate, still ordered by rocodigo.
     */
    fun allRoute(): MutableList<Rotas> {

        var routeList: MutableList<Rotas> = mutableListOf()
        val db = db?.readableDatabase

        var cursor: Cursor? = null

        try {
            cursor = db?.rawQuery("SELECT * FROM rotas ORDER BY rocodigo;", null)

            if (cursor != null && cursor!!.moveToFirst()) {
                do {

                    val rocodigo = cursor!!.getInt(0)
                    val rodata = cursor!!.getString(1)
                    val ropontosaida = cursor!!.getInt(2)
                    val roPontoRetorno = cursor!!.getInt(3)
                    val rostatus = cursor!!.getString(4)
                    val roplaca = cursor!!.getString(5)


                    routeList.add(Rotas(rocodigo, rodata, ropontosaida, roPontoRetorno, rostatus, roplaca))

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

        return routeList
    }

    /**
     * Returns null when no route has this code or the query fails.
     */
    fun findById(id: Int): Rotas? {

        var rotas: Rotas? = null
        var cursor: Cursor? = null
        val db = db?.readableDatabase
        try {
            val query = "SELECT * FROM rotas where rocodigo = $id;"
            cursor = db?.rawQuery(query, null)

            if (cursor != null && cursor!!.moveToFirst()) {

                val rocodigo = cursor!!.getInt(0)
                val rodata = cursor!!.getString(1)
                val ropontosaida = cursor!!.getInt(2)
                val roPontoRetorno = cursor!!.getInt(3)
                val rostatus = cursor!!.getString(4)
                val roplaca = cursor!!.getString(5)

                rotas = Rotas(rocodigo, rodata, ropontosaida, roPontoRetorno, rostatus, roplaca)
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
        return rotas
    }



    /**
     * Errors are logged, not rethrown, so callers cannot tell whether rows were removed.
     */
    fun deleteAll() {

        val db = db?.writableDatabase
        try {
            db?.delete("rotas", null, null)
        } catch (e: SQLException) {
            //Mostra mensagem de erro do banco
            Log.d("SQLERROR: ", e.toString());
        } catch (e: Exception) {
            //Mostra outro tipo de erro
            Log.d("SQLERROR: ", e.toString());
        }
    }

    /**
     * Deleting a code that does not exist removes nothing and raises no error.
     */
    fun deleteById(rocodigo: Int) {

        val db = db?.writableDatabase
        try {
            db?.delete("rotas", "rocodigo = ?", arrayOf(rocodigo.toString()))
        } catch (e: SQLException) {
            //Mostra mensagem de erro do banco
            Log.d("SQLERROR: ", e.toString());
        } catch (e: Exception) {
            //Mostra outro tipo de erro
            Log.d("SQLERROR: ", e.toString());
        }
    }
}
