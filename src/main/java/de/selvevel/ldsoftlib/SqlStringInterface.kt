/*
 * Exposes a read-only SQL statement string for implementing types.
 */
package de.selvevel.ldsoftlib

interface SqlStringInterface {
    val sqlString: String
}
