// Stand-in for the hidden-string decoder: it decodes nothing and returns its input unchanged.
package app.device

object StringCipher {
    fun decode(text: String, key: Int): String = text

    fun b(text: String, key: Int): String = text

    fun seed(): Int = 1
}
