/*
 * Data class pairing a member's name with a peer id, compared by both fields.
 */
package com.cybenex.api2

data class Member(var name: String,
                  var peerId: String)
