// Stand-in for the hidden-string decoder: it decodes nothing and returns its input unchanged.
package q0

object StringDecoder {
    fun decode(key: Int, text: String): String = text
}
