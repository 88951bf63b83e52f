package l7

/**
 * The outcome of a sign-in that AuthenticationController receives: a Q2 token, a failure, or an
 * ID token with its Q2 token.
 */
sealed class b_2 {
    class c_2(private val q2Token: String) : b_2() {
        fun a(): String = q2Token
    }

    object a_2 : b_2()

    class b_3(private val idToken: String, private val q2Token: String) : b_2() {
        fun a(): String = idToken

        fun b(): String = q2Token
    }
}
