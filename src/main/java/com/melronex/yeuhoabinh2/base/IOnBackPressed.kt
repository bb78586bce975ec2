/*
 * A one-method interface: implementers supply callBackPress, taking and returning nothing.
 */
package com.melronex.yeuhoabinh2.base

interface IOnBackPressed {
    fun callBackPress()
}
