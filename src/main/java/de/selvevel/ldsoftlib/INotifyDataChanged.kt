package de.selvevel.ldsoftlib

/**
 * Tells a view that the data it shows has changed.
 */
interface INotifyDataChanged {
    fun notifyDataChanged()
}
