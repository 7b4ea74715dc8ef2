/*
 * Builds the shared Gson and gives it one generic adapter that turns Joda DateTime and LocalTime
 * into strings and back. Values are written with toString and read through each type's string
 * constructor.
 */
package si.welvevio.helpers

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import org.joda.time.DateTime
import org.joda.time.LocalTime

/**
 * The one Gson used for the API and for everything kept in preferences. Joda values travel as ISO
 * strings: a DateTime such as "2024-06-15T08:00:00.000+02:00" is read into the device's zone, and a
 * LocalTime as "08:00:00.000".
 */
val gson: Gson = GsonBuilder()
    .registerTypeAdapter(DateTime::class.java, isoStringAdapter { DateTime(it) })
    .registerTypeAdapter(LocalTime::class.java, isoStringAdapter { LocalTime(it) })
    .create()

/**
 * The property gson already compiles to a getGson() getter in this file's class. The JvmName
 * renames this function so the two do not clash. Java callers reach it as gsonInstance().
 */
@JvmName("gsonInstance")
fun getGson(): Gson = gson

/**
 * nullSafe wraps the adapter so that a JSON null reads as null and a null value writes JSON null.
 * The write and parse lambdas therefore never receive null.
 */
private fun <T> isoStringAdapter(parse: (String) -> T): TypeAdapter<T> = object : TypeAdapter<T>() {
    override fun write(out: JsonWriter, value: T) {
        // toString of both Joda types gives the ISO form that the constructors passed as parse
        // accept again.
        out.value(value.toString())
    }

    // A string the constructor cannot parse throws out of parse, failing the whole fromJson call
    // that reached it.
    override fun read(reader: JsonReader): T = parse(reader.nextString())
}.nullSafe()
