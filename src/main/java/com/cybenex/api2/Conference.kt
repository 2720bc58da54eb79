/*
 * Holds a package-wide debug flag and a helper that builds a random string of letters and digits,
 * seeded from nanoTime.
 */
package com.cybenex.api2

import kotlin.random.Random

const val isDebug = false

fun generateRandomString(length : Int) : String {
     val random = Random(System.nanoTime());
     val charPool : List<Char> = ('a'..'z') + ('A'..'Z') + ('0'..'9')
     return (1..length)
         .map { charPool.indices.random(random) }
         .map(charPool::get)
         .joinToString("");
}
