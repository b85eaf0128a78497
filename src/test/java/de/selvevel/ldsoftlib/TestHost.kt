/*
 * Gives tests a concrete LdMainActivity: each callback override appends one line naming the
 * callback and its arguments to answers, so a test can check which callbacks ran and with what
 * values.
 */
package de.selvevel.ldsoftlib

import java.util.Collections

/** A program that uses the library: it records what the library hands back to it. */
class TestHost : LdMainActivity() {
    /**
     * Collections.synchronizedList serializes each add and each read.
     */
    val answers: MutableList<String> = Collections.synchronizedList(ArrayList())

    override fun callbackYesNoDialog(retValue: Int, retVal: Boolean) { answers.add("yesNo $retValue $retVal") }
    override fun callbackList(callMode: Int, mode: Int) { answers.add("list $callMode $mode") }
    override fun onDataPickerString(reqCode: Int, dateString: String) { answers.add("date $reqCode $dateString") }
    override fun onTimePickerString(reqCode: Int, timeString: String) { answers.add("time $reqCode $timeString") }
    override fun doRunning(mode: Int) { answers.add("running $mode") }
    override fun doAfterRunning(mode: Int) { answers.add("after $mode") }
}
