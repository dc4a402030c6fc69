/*
 * Converts Weather to and from JSON by hand. Writing emits the four fields in a fixed order, and
 * reading accepts them by name in any order. Field values go through Gson's own Int and String
 * adapters, which are fetched lazily.
 */
package hu.lorvaza.weather.models.common

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

class WeatherJsonAdapter(gson: Gson) : TypeAdapter<Weather>() {

    /**
     * Each adapter is looked up on first access and reused afterwards.
     */
    private val intAdapter = lazy(IntAdapterProvider(gson))
    private val stringAdapter = lazy(StringAdapterProvider(gson))

    override fun write(jsonWriter: JsonWriter, value: Weather?) {
        if (value == null) {
            jsonWriter.nullValue()
            return
        }

        jsonWriter.beginObject()
        jsonWriter.name("id")
        intAdapter.value.write(jsonWriter, value.id)
        jsonWriter.name("main")
        stringAdapter.value.write(jsonWriter, value.main)
        jsonWriter.name("description")
        stringAdapter.value.write(jsonWriter, value.description)
        jsonWriter.name("icon")
        // icon may be null, and the String adapter then writes a JSON null.
        stringAdapter.value.write(jsonWriter, value.icon)
        jsonWriter.endObject()
    }

    override fun read(jsonReader: JsonReader): Weather? {
        // A null token is consumed and reported as null
        if (jsonReader.peek() == JsonToken.NULL) {
            jsonReader.nextNull()
            return null
        }
        jsonReader.beginObject()
        // Fields absent from the JSON keep the no-argument constructor's defaults: id 0, empty
        // main and description, and null icon.
        val result = Weather::class.java.newInstance()
        while (jsonReader.hasNext()) {
            val name = jsonReader.nextName()
            when (name) {
                "id" -> result.id = intAdapter.value.read(jsonReader)
                "main" -> result.main = stringAdapter.value.read(jsonReader)
                "description" -> result.description = stringAdapter.value.read(jsonReader)
                "icon" -> result.icon = stringAdapter.value.read(jsonReader)
                else -> jsonReader.skipValue()
            }
        }
        jsonReader.endObject()
        return result
    }
}
