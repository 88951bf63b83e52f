// Stand-in for the hidden-string decoder: it decodes nothing and returns its input unchanged.
package app.text

object StringDecoder {
    fun decode(key: Int, text: String): String = text

    fun key(): Int = 1
}
