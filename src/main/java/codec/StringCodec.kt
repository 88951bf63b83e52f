// Stand-in for the hidden-string decoder: it decodes nothing and returns its input unchanged.
package codec

object StringCodec {
    fun decode(key: Int, text: String): String = text
}
