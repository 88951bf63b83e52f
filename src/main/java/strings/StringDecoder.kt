// Stand-in for the hidden-string decoder: it decodes nothing and returns its input unchanged.
package strings

object StringDecoder {
    fun b(key: Int, text: String): String = text
}
