package app.device

import com.google.gson.Gson
import org.json.JSONObject

/**
 * Turns an object's fields into a JSONObject.
 */
object ObjectJsonSerializer {
    private val gson = Gson()

    fun toJson(value: Any): JSONObject = JSONObject(gson.toJson(value))
}
