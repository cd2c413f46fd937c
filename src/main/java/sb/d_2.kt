/*
 * Declares a sealed type extending f2_2 and implementing s0_2.
 */
package sb

import rb.f2_2
import rb.s0_2

sealed class d_2 : f2_2(), s0_2
