package de.selvevel.ldsoftlib

/**
 * Answer of OutputDialog: callMode is the mode the dialog was started with, mode the chosen index.
 */
interface InterfaceCallbackInt {
    fun callbackList(callMode: Int, mode: Int)
}
