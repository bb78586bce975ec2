// Replacement for the Firebase Realtime Database client, whose server can't be had here: it
// serves the JSON tree of the file named by the system property "firebase.database.file" (no
// file: an empty tree; another file: another database), delivers each listener's snapshot on the
// main looper, and holds deliveries while offline until goOnline().
package com.google.firebase.database

import android.os.Handler
import android.os.Looper
import org.json.JSONArray
import org.json.JSONObject
import java.io.File

class FirebaseDatabase private constructor(private val file: String?) {
    private val tree = file?.let { File(it) }?.takeIf { it.isFile }?.let { toValue(JSONObject(it.readText())) }
    private val handler = Handler(Looper.getMainLooper())
    private val active = mutableSetOf<ValueEventListener>()
    private val held = mutableListOf<Runnable>()
    private var online = true

    fun getReference(path: String) = DatabaseReference(this, path.split('/').filter { it.isNotEmpty() })

    fun goOnline() {
        online = true
        held.forEach { handler.post(it) }
        held.clear()
    }

    fun goOffline() {
        online = false
    }

    internal fun listen(path: List<String>, listener: ValueEventListener) {
        active.add(listener)
        val delivery = Runnable {
            if (listener in active) {
                val value = path.fold(tree) { node, key -> (node as? Map<*, *>)?.get(key) ?: (node as? List<*>)?.getOrNull(key.toIntOrNull() ?: -1) }
                listener.onDataChange(DataSnapshot(path.lastOrNull(), value))
            }
        }
        if (online) handler.post(delivery) else held.add(delivery)
    }

    internal fun remove(listener: ValueEventListener) {
        active.remove(listener)
    }

    companion object {
        private var instance: FirebaseDatabase? = null

        fun getInstance(): FirebaseDatabase {
            val file = System.getProperty("firebase.database.file")
            return instance?.takeIf { it.file == file } ?: FirebaseDatabase(file).also { instance = it }
        }

        // Values as Firebase gives them: maps, lists, strings, booleans, Long or Double.
        private fun toValue(json: Any?): Any? = when (json) {
            is JSONObject -> json.keys().asSequence().associateWith { toValue(json.get(it)) }.toMap(HashMap())
            is JSONArray -> (0 until json.length()).map { toValue(json.get(it)) }
            is Int -> json.toLong()
            JSONObject.NULL -> null
            else -> json
        }
    }
}

open class Query internal constructor(internal val database: FirebaseDatabase, internal val path: List<String>) {
    /**
     * Returns this query unchanged, while Firebase orders the children by priority.
     */
    fun orderByPriority(): Query = this

    fun addValueEventListener(listener: ValueEventListener): ValueEventListener {
        database.listen(path, listener)
        return listener
    }

    fun removeEventListener(listener: ValueEventListener) {
        database.remove(listener)
    }
}

class DatabaseReference internal constructor(database: FirebaseDatabase, path: List<String>) : Query(database, path)

interface ValueEventListener {
    fun onDataChange(snapshot: DataSnapshot)
    fun onCancelled(error: DatabaseError)
}

class DatabaseError

class DataSnapshot internal constructor(val key: String?, val value: Any?) {
    // Children in Firebase's key order: integer keys by number first, then the others by text.
    val children: Iterable<DataSnapshot>
        get() = when (value) {
            is Map<*, *> -> value.keys.map { it.toString() }
                .sortedWith(compareBy({ it.toIntOrNull() == null }, { it.toIntOrNull() }, { it }))
                .map { DataSnapshot(it, value[it]) }
            is List<*> -> value.mapIndexed { i, v -> DataSnapshot(i.toString(), v) }
            else -> emptyList()
        }

    /**
     * Only casts, so a type the value isn't already, such as Integer for a stored Long or a plain
     * class, throws where Firebase converts.
     */
    fun <T> getValue(valueType: Class<T>): T? = valueType.cast(value)
}
