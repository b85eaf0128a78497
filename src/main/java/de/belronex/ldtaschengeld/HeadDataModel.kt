/*
 * Keeps an in-memory copy of the head data records from the activity's datasource and notifies
 * registered views when it changes. Every write goes to the datasource first. Then elems is
 * reloaded in full and all views are notified. The elems object is never replaced, only cleared
 * and refilled, so adapters bound to it see the new contents.
 */
package de.belronex.ldtaschengeld

import de.belronex.ldtaschengeld.util.IView

class HeadDataModel(val activity: LdActivity) {
    private val dataSource=activity.datasource
    val elems = ArrayList<HeadData>()
    private var iViewArr = ArrayList<IView>() // hier registrierte Views werden benachrichtigt
    fun loadData() {
        val elemsDB: ArrayList<HeadData> = dataSource.getAllHeadDatas()
        elems.clear()
        // Refills the same list object in place, because the fragment's adapter holds a reference
        // to it.
        elems.addAll(elemsDB)
    }

    fun getNames(): ArrayList<String> {
        val ret: ArrayList<String> = ArrayList<String>()
        for (r: HeadData in elems) ret.add(r.name)
        return ret
    }

    fun getRecord(idx: Int): HeadData {
        // An index equal to or past the size returns an empty HeadData instead of throwing.
        // Negative indexes are not checked.
        if (idx < elems.size) return elems.get(idx)
        return HeadData()
    }

    fun insert(item: HeadData) {
        dataSource.createHeadData(item)
        loadData()
        notifyAllViews()

    }

    fun update(item: HeadData) {
        dataSource.updateHeadData(item)
        loadData()
        notifyAllViews()
    }

    fun delete(item: HeadData) {
        dataSource.deleteHeadData(item)
        loadData()
        notifyAllViews()
    }

    fun canDelete(item: HeadData): Boolean {
        return dataSource.canDelete(item.id)
    }

    fun addView(v: IView) {
        if (!iViewArr.contains(v)) iViewArr.add(v)
    }

    fun notifyAllViews() { // alle views benachrichtigen
        for (v in iViewArr) {
            try {
                // An exception from one view is swallowed, so the remaining views are still
                // notified.
                v.notifyView()
            }
            catch (e: Exception){}

        }
    }

}
