// Stand-in for the hidden-string decoder: it decodes nothing and returns its input unchanged.
package app.device

object StringDecoder {
    fun decode(text: String, key: Int): String = text
}
