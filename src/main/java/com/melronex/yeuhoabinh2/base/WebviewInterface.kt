/*
 * A one-method interface whose implementers supply doIt, taking and returning nothing.
 */
package com.melronex.yeuhoabinh2.base

interface WebviewInterface {
    fun doIt()
}
