/*
 * Supplies Gson's Int type adapter on demand, so it can serve as an initializer for lazy.
 */
package hu.lorvaza.weather.models.common

import com.google.gson.Gson
import com.google.gson.TypeAdapter

class IntAdapterProvider(private val gson: Gson) : () -> TypeAdapter<Int> {
    override fun invoke(): TypeAdapter<Int> {
        return gson.getAdapter(Int::class.java)
    }
}
