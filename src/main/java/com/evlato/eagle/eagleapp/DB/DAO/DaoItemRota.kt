/*
 * Reads and writes rows of the itens_rotas table through a DatabaseHelper built from the given
 * Context, turning each row into an ItensRotas. The read methods share one row layout of twelve
 * columns read by position. Columns 7, 8 and 9 are resolved into a route, a point and a
 * justification through DaoRota, DaoGeoPoint and DaoJustificativa, so each row costs three extra
 * lookups. Read failures are logged and give an empty list, an empty map or null instead of
 * throwing. Inserts run in one transaction, and the status and justification updates each open
 * their own.
 */
package com.evlato.eagle.eagleapp.DB.DAO

import android.content.Context
import android.database.Cursor
import android.database.SQLException
import android.database.sqlite.SQLiteStatement
import android.util.Log

import com.evlato.eagle.eagleapp.DB.DatabaseHelper
import com.evlato.eagle.eagleapp.Model.ItensRotas

class DaoItemRota {
    /**
     * Set in the constructor; the write methods apply !! to it, so it must not be set to null
     * afterwards.
     */
    var db: DatabaseHelper? = null
    /**
     * Used by the read methods to build the helper DAOs; most of them apply !! to it.
     */
    var context: Context? = null

    constructor(context: Context) {
        this.context = context
        db = DatabaseHelper(context)
    }

    /**
     * All rows go in one transaction. Any exception ends the loop, and then no item is kept.
     * Returns the number of items inserted, or -1 when the list failed.
     */
    fun addItemRota(itensRotas: List<ItensRotas>): Long {
        val db = db!!.writableDatabase
        var statement: SQLiteStatement? = null
        // Counts executed inserts, so callers get either the full list size or the -1 set by the
        // catch.
        var ret: Long = 0
        db.beginTransaction()
        try {
            // The insert is positional: the twelve placeholders must follow the table's column
            // order, which is the same order the read methods use with cursor indexes 0 to 11.
            statement = db.compileStatement(
                "INSERT INTO itens_rotas VALUES(?,?,?,?,?,?,?,?,?,?,?,?);"
            )
            for (ir in itensRotas) {
                // A missing justification is stored as 0; for example, a null irjustificativa
                // gives jcodigo 0, and otherwise its jucodigo is used.
                val jcodigo = (if (ir.irjustificativa == null) 0 else ir.irjustificativa!!.jucodigo).toLong()
                statement.bindLong(1, ir.ircodigo!!.toLong())
                statement.bindLong(2, ir.ircliente!!.toLong())
                // bindString rejects null, so a null irnome, irplaca or irstatus also throws and,
                // like the !! calls, abandons the whole batch.
                statement.bindString(3, ir.irnome)
                statement.bindString(4, ir.irplaca)
                statement.bindLong(5, ir.irordem!!.toLong())
                statement.bindString(6, ir.irstatus)
                statement.bindLong(7, ir.ircodigoexterno!!.toLong())
                // Throws if irrota or its roCodigo is null. The catch then stops the remaining
                // inserts and nothing is committed.
                statement.bindLong(8, ir.irrota?.roCodigo!!.toLong())
                statement.bindLong(9, ir.ircodigoexterno!!.toLong())
                statement.bindLong(10, jcodigo)
                statement.bindDouble(11, ir.ircubagem)
                statement.bindDouble(12, ir.irpeso)
                statement.execute()
                ret++
                statement.clearBindings()
            }
            // Reached only after every row was inserted; without it, endTransaction rolls all the
            // inserts back.
            db.setTransactionSuccessful()
        } catch (ex: Exception) {
            ret = -1
        } finally {
            statement?.close()
            db.endTransaction()
            // Closed after the transaction ends; the next call to writableDatabase or
            // readableDatabase on the helper opens it again.
            db.close()
        }
        return ret
    }

    /**
     * Sets irstatus on the row whose ircodigo equals codigo. It returns true once execute has run,
     * even when no row matches, because the affected row count is not checked. There is no catch,
     * so exceptions reach the caller after the finally block.
     */
    fun updateStatusItemRota(codigo: Int, status: String): Boolean {
        val db = db!!.writableDatabase
        var statement: SQLiteStatement? = null
        return try {
            db.beginTransaction()
            statement =
                db.compileStatement("UPDATE itens_rotas SET irstatus = ? WHERE ircodigo = " + codigo)
            statement.bindString(1, status)
            statement.execute()
            statement.clearBindings()
            true
        } finally {
            statement?.close()
            db.setTransactionSuccessful()
            db.endTransaction()
            db.close()
        }
    }

    /**
     * Stores jucodigo as irjustificativa on one row. For example, codigo 5 and jucodigo 3 run
     * UPDATE itens_rotas SET irjustificativa = '3' WHERE(ircodigo = 5). Like the status update, it
     * returns true once the statement ran and lets exceptions propagate.
     */
    fun updateJusificativaItemRota(codigo: Int, jucodigo: Int): Boolean {
        val db = db!!.writableDatabase
        var statement: SQLiteStatement? = null
        return try {
            db.beginTransaction()
            statement =
                db.compileStatement("UPDATE itens_rotas SET irjustificativa = '$jucodigo' WHERE(ircodigo = $codigo)")
            statement.execute()
            statement.clearBindings()
            true
        } finally {
            statement?.close()
            db.setTransactionSuccessful()
            db.endTransaction()
        }
    }


    /**
     * Loads every item in irordem order. Any exception ends the loop and is logged, and the rows
     * read before it are still returned. A failure therefore shows up as a shorter or empty list,
     * and the result is never null.
     */
    fun getAllItensRoutes(): MutableList<ItensRotas>? {
        val list : MutableList<ItensRotas> = ArrayList()
        val allEntries = "SELECT * FROM itens_rotas ORDER BY irordem ;"
        val db = db?.readableDatabase
        var cursor: Cursor? = null

        // The helper DAOs are created once per call and reused for every row.
        val daoPontos = DaoGeoPoint(context)
        val daoJustificativa = DaoJustificativa(context!!)
        val daoRota = DaoRota(context!!)
        var itensRota : ItensRotas? = null
        try {
            cursor = db?.rawQuery(allEntries, null)

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    val ircodigo = cursor.getInt(0)
                    val ircliente = cursor.getInt(1)
                    val irnome = cursor.getString(2)
                    val irplaca = cursor.getString(3)
                    val irordem = cursor.getInt(4)
                    val irstatus = cursor.getString(5)
                    // ircodigoexterno is read back as text, while addItemRota binds it with
                    // toLong().
                    val ircodigoexterno = cursor.getString(6)
                    // Column 7 holds the route code, which findById turns into the route object.
                    val irrota = daoRota.findById(cursor.getInt(7))
                    val irpontocodigo = daoPontos.findByPontCode(cursor.getString(8))
                    // Column 9 holds the justification code, which is 0 when addItemRota had no
                    // justification.
                    val irjustificativa = daoJustificativa.findById(cursor.getInt(9))
                    val ircubagem = cursor.getDouble(10)
                    val irpeso = cursor.getDouble(11)
                    itensRota = ItensRotas(ircodigo, ircliente, irnome, irplaca, irordem, irstatus, ircodigoexterno, irrota, irpontocodigo, irjustificativa, ircubagem, irpeso)
                    list.add(itensRota)

                } while (cursor.moveToNext())
            }
        } catch (ex: SQLException) {
            Log.d("SQLERROR: ", ex.toString())
        } catch (ex: Exception) {
            Log.d("SQLERROR: ", ex.toString())
        } finally {
            cursor?.close()
        }
        return list
    }

    /**
     * Returns the item whose ircodigo equals id, or null when no row matches or the read fails.
     */
    fun findById(id: Int): ItensRotas? {
        val db = db?.readableDatabase
        val allEntries = "SELECT * FROM itens_rotas where ircodigo = $id;"
        var cursor : Cursor? = null
        var itensRota : ItensRotas? = null
        val daoPontos = DaoGeoPoint(context)
        val daoJustificativa = DaoJustificativa(context!!)
        val daoRota = DaoRota(context!!)

        try {
            cursor = db?.rawQuery(allEntries, null)

            // Only the first matching row is read.
            if (cursor != null && cursor.moveToFirst()) {
                val ircodigo = cursor.getInt(0)

                val ircliente = cursor.getInt(1)
                val irnome = cursor.getString(2)
                val irplaca = cursor.getString(3)
                val irordem = cursor.getInt(4)
                val irstatus = cursor.getString(5)
                val ircodigoexterno = cursor.getString(6)
                val irrota = daoRota.findById(cursor.getInt(7))
                val irpontocodigo = daoPontos.findByPontCode(cursor.getString(8))
                val irjustificativa = daoJustificativa.findById(cursor.getInt(9))
                val ircubagem = cursor.getDouble(10)
                val irpeso = cursor.getDouble(11)
                itensRota = ItensRotas(ircodigo, ircliente, irnome, irplaca, irordem, irstatus, ircodigoexterno, irrota, irpontocodigo, irjustificativa, ircubagem, irpeso)

            }
        } catch (ex: SQLException) {
            Log.d("eerr ", "true")
            Log.d("SQLERROR: ", ex.toString())
        } catch (ex: Exception) {
            Log.d("eerr ", "true")
            Log.d("SQLERROR: ", ex.toString())
        } finally {
            cursor?.close()
        }
        return itensRota
    }


    /**
     * Returns the items of route id in irordem order. The list is empty when the route has none or
     * the query fails.
     */
    fun findMultiplesItens(id: Int): MutableList<ItensRotas> {
        val db = db?.readableDatabase
        val sql = "SELECT * FROM itens_rotas where irrota = $id ORDER BY irordem;"
        var cursor : Cursor? = null
        val daoPontos = DaoGeoPoint(context)
        val daoJustificativa = DaoJustificativa(context!!)
        val daoRota = DaoRota(context!!)

        val rn : MutableList<ItensRotas> = arrayListOf()
        try {
            cursor = db?.rawQuery(sql, null)
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    val ircodigo = cursor.getInt(0)
                    val ircliente = cursor.getInt(1)
                    val irnome = cursor.getString(2)
                    val irplaca = cursor.getString(3)
                    val irordem = cursor.getInt(4)
                    val irstatus = cursor.getString(5)
                    val ircodigoexterno = cursor.getString(6)
                    val irrota = daoRota.findById(cursor.getInt(7))
                    val irpontocodigo = daoPontos.findByPontCode(cursor.getString(8))
                    val irjustificativa = daoJustificativa.findById(cursor.getInt(9))
                    val ircubagem = cursor.getDouble(10)
                    val irpeso = cursor.getDouble(11)

                    rn.add(ItensRotas(ircodigo, ircliente, irnome, irplaca, irordem, irstatus, ircodigoexterno, irrota, irpontocodigo, irjustificativa, ircubagem, irpeso))

                } while (cursor.moveToNext())
            }
        } catch (ex: SQLException) {
            Log.d("SQLERROR: ", ex.toString())
        } catch (ex: Exception) {
            Log.d("SQLERROR: ", ex.toString())
        } finally {
            cursor?.close()
        }
        return rn
    }

    // Groups the items of the given routes by route code, keeping the query order
    fun getAllIR(idS: List<Int>): Map<Int?, MutableList<ItensRotas>> {

        // Holds the previous row, so that a change of route code between consecutive rows can be
        // detected.
        var aux: ItensRotas? = null
        // A LinkedHashMap keeps the groups in the order of their first rows, which the ORDER BY
        // makes ascending irrota.
        val result : MutableMap<Int?, MutableList<ItensRotas>> = LinkedHashMap()

        val db = db?.readableDatabase
        // The list's toString without brackets becomes the IN list; for example, [4, 7] turns into
        // 4, 7. An empty idS gives in (), which SQLite accepts and which matches nothing, so the
        // map stays empty.
        val sql = "SELECT * FROM itens_rotas where irrota in (" + idS.toString().replace("[","").replace("]","") + ") ORDER BY irrota , irordem;"
        var cursor : Cursor? = null
        val daoPontos = DaoGeoPoint(context)
        val daoJustificativa = DaoJustificativa(context!!)
        val daoRota = DaoRota(context!!)

        // The group for the current route. It is replaced rather than cleared on a route change,
        // because the previous list is already stored in result.
        var rn : MutableList<ItensRotas> = arrayListOf()
        try {
            cursor = db?.rawQuery(sql, null)

            var isFirst = true
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    val ircodigo = cursor.getInt(0)
                    val ircliente = cursor.getInt(1)
                    val irnome = cursor.getString(2)
                    val irplaca = cursor.getString(3)
                    val irordem = cursor.getInt(4)
                    val irstatus = cursor.getString(5)
                    val ircodigoexterno = cursor.getString(6)
                    val irrota = daoRota.findById(cursor.getInt(7))
                    val irpontocodigo = daoPontos.findByPontCode(cursor.getString(8))
                    val irjustificativa = daoJustificativa.findById(cursor.getInt(9))
                    val ircubagem = cursor.getDouble(10)
                    val irpeso = cursor.getDouble(11)

                    val itensRotas = ItensRotas(ircodigo, ircliente, irnome, irplaca, irordem, irstatus, ircodigoexterno, irrota, irpontocodigo, irjustificativa, ircubagem, irpeso)
                    
                    if (isFirst) {
                        aux = itensRotas
                        rn.add(aux!!)
                        isFirst =false
                    } else {
                        // Grouping compares the codes of the resolved routes. If DaoRota.findById
                        // gives null for two consecutive rows, both codes are null and the rows
                        // share a group.
                        if (aux?.irrota?.roCodigo == itensRotas.irrota?.roCodigo) {
                            aux = itensRotas
                            rn.add(aux!!)
                        } else {
                            // For example, with rows for routes 4, 4 and 7, the third row stores
                            // the two-item list under 4 and starts a new list for 7.
                            result[aux?.irrota?.roCodigo] = rn
                            aux = itensRotas
                            rn = arrayListOf()
                            rn.add(aux!!)
                        }
                    }

                } while (cursor.moveToNext())

                // The last group is stored only after the loop ends; without this line the final
                // route would be missing. If an exception interrupts the loop, this line is
                // skipped and the group in progress is left out.
                result[aux?.irrota?.roCodigo] = rn

            }
        } catch (ex: SQLException) {
            Log.d("SQLERROR: ", ex.toString())
        } catch (ex: Exception) {
            Log.d("SQLERROR: ", ex.toString())
        } finally {
            cursor?.close()
        }
        return result

    }


    /**
     * Empties justificativas, rotas and itens_rotas in that order. Each delete is a separate
     * statement outside a transaction, so a failure partway through leaves the earlier tables
     * already emptied. Errors are only logged.
     */
    fun deleteAll() {
        try {
            val db = db?.writableDatabase
            if (db != null) {
                db.delete("justificativas", null, null)
                db.delete("rotas", null, null)
                db.delete("itens_rotas", null, null)
            }
        } catch (ex: SQLException) {
            Log.d("SQLERROR: ", ex.toString())
        } catch (ex: Exception) {
            Log.d("SQLERROR: ", ex.toString())
        }
    }

    /**
     * Deletes the row whose ircodigo matches the item's. The code is bound as text through
     * toString, so a null ircodigo becomes the string null and matches no row.
     */
    fun deleteById(ir : ItensRotas) {
        val db = db?.writableDatabase
        if (db != null) {
            try {
                db.delete("itens_rotas", "ircodigo = ?", arrayOf( ir.ircodigo.toString()) )
            } catch (ex: SQLException) {
                Log.d("SQLERROR: ", ex.toString())
            } catch (ex: Exception) {
                Log.d("SQLERROR: ", ex.toString())
            }
        }
    }
}
