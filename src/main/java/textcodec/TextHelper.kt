// Stand-in for the hidden-string decoder: it decodes nothing and returns its input unchanged.
package textcodec

object TextHelper {
    fun decode(text: String, key: Int): String = text
}
