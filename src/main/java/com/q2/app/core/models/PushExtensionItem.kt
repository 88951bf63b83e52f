package com.q2.app.core.models

import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.google.gson.JsonSyntaxException
import com.google.gson.TypeAdapter
import com.google.gson.annotations.JsonAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

/**
 * A message from the web layer to a push extension. data is kept as JSON text, whether the page
 * sent it as an object or as a string.
 */
class PushExtensionItem(
  var action: String? = null,
  @JsonAdapter(JsonTextAdapter::class) var data: String? = null
) {
  class JsonTextAdapter : TypeAdapter<String?>() {
    override fun read(reader: JsonReader): String? {
      val element: JsonElement = JsonParser.parseReader(reader)
      return when {
        element.isJsonNull -> null
        element.isJsonPrimitive && element.asJsonPrimitive.isString -> element.asString
        element.isJsonObject -> element.toString()
        else -> throw JsonSyntaxException("data is neither an object nor a string: $element")
      }
    }

    override fun write(writer: JsonWriter, value: String?) {
      writer.value(value)
    }
  }
}
