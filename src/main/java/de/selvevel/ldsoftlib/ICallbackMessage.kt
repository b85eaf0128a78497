package de.selvevel.ldsoftlib

/**
 * Called by MessageDialog when its OK button closes a dialog shown with a callback.
 */
interface ICallbackMessage {
    fun callbackMessage()
}
