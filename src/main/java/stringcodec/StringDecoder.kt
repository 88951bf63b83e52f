// Stand-in for the hidden-string decoder: it decodes nothing and returns its input unchanged.
package stringcodec

object StringDecoder {
    fun decode(key: Int, text: String): String = text
}
