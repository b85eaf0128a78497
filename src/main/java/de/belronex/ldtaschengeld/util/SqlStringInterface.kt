package de.belronex.ldtaschengeld.util

/*
This interface can be used to get a string to run a sql query.
 */
interface SqlStringInterface {
    /**
     * The return type is non-nullable, so every implementation must return a string, never null.
     */
    fun getSqlString() : String
}
