package numeric

import kotlin.math.ln
import kotlin.math.sqrt

/**
 * Constants for the Taylor expansions.
 *
 *
 * [taylor_2_bound] = sqrt([epsilon])
 * [taylor_n_bound] = sqrt([taylor_2_bound]) = [epsilon]^(1/4)
 *
 */
internal object TaylorConstants {
    /** ln(2)  */
    val LN2 = ln(2.0)

    /** Epsilon  */
    val epsilon = Math.ulp(1.0)

    /**
     * Square root of [epsilon].
     */
    val taylor_2_bound = sqrt(epsilon)

    /**
     * Fourth root of [epsilon].
     */
    val taylor_n_bound = sqrt(taylor_2_bound)

    /** Inverse of lower bound  */
    val upper_taylor_2_bound: Double

    /** Inverse of lower bound  */
    val upper_taylor_n_bound: Double

    init {
        upper_taylor_2_bound = 1 / taylor_2_bound
        upper_taylor_n_bound = 1 / taylor_n_bound
    }
}
