/*
 * Supplies Gson's String type adapter on demand, so it can serve as an initializer for lazy.
 */
package hu.lorvaza.weather.models.common

import com.google.gson.Gson
import com.google.gson.TypeAdapter

class StringAdapterProvider(private val gson: Gson) : () -> TypeAdapter<String> {
    override fun invoke(): TypeAdapter<String> {
        return gson.getAdapter(String::class.java)
    }
}
