package de.selvevel.ldsoftlib

/**
 * Answer of YesNoFragment: retValue is the number the dialog was started with, bYes the button.
 */
interface ICallbackYesNoDialog {
    fun callbackYesNoDialog(retValue: Int, bYes: Boolean)
}
