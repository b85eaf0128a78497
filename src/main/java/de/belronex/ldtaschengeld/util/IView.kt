/*
 * Declares one callback, notifyView, which takes no arguments, returns nothing, and is implemented
 * elsewhere.
 */
package de.belronex.ldtaschengeld.util

interface IView {
    fun notifyView()
}
