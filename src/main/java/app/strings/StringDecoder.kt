// Stand-in for the hidden-string decoder: it decodes nothing and returns its input unchanged.
package app.strings

object StringDecoder {
    fun decode(key: Int, text: String): String = text

    fun seed(): Int = 1
}
