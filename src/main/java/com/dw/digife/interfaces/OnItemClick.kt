/*
 * Single-method callback that hands implementers a name string and an integer position.
 */
package com.dw.digife.interfaces

interface OnItemClick {
    fun onItemClick(name: String, position: Int)
}
