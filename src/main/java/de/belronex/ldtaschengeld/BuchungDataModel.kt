/*
 * Loads bookings from the datasource into elems with a running balance, serves them to list views
 * in the chosen sort order, and builds grouped totals per month, per category, per category and
 * month, and per category and year. Every change (insert, update, delete) goes to the datasource
 * first. Then loadData(savePID) reloads elems and notifyAllViews tells each registered IView, so a
 * first loadData call must set savePID before changes refresh the intended set. The grouping
 * methods copy elems, sort the copy by a key, and fold runs of equal keys into one ListRecord
 * summing ein and aus.
 */
package de.belronex.ldtaschengeld

import de.selvevel.ldsoftlib.PreferencesUtil
import de.belronex.ldtaschengeld.util.IView

class BuchungDataModel(private val activity: LdActivity) {
    private val dataSource: Datasource = activity.datasource
    val elems = ArrayList<BuchungData>()
    private var iViewArr = ArrayList<IView>()
    /**
     * Last pid passed to loadData, reused by every change method to reload the same set; a
     * negative value means all items.
     */
    var savePID: Long = 0
    /**
     * Read from the preferences on each access with true as default, so a changed setting affects
     * the next getRecord(index) call without a reload.
     */
    val isSortAsc get() = PreferencesUtil.isPrefBoolean(activity,
            Settings.S_SORT_ASC, true)

    fun loadData(pid: Long) {
        savePID = pid
        // A negative pid loads all items instead of those for one pid.
        if (savePID < 0) {
            loadData()
            return
        }
        val dd = dataSource.getAllItems(pid)
        elems.clear()
        elems.addAll(calc(dd))
    }

    private fun loadData() {
        val dd = dataSource.getAllItems()
        elems.clear()
        elems.addAll(calc(dd))
    }

    /**
     * Returns only AUSGABE and EINNAME bookings, in input order, and writes the balance after each
     * one into its summe. Example: expense 500 then income 1200 give summe -500 then 700. Bookings
     * with any other typ are dropped and leave the balance unchanged.
     */
    private fun calc(bookings: ArrayList<BuchungData>): ArrayList<BuchungData> {
        val tmp = ArrayList<BuchungData>()
        // running balance over all bookings
        var summe = 0
        for (bd in bookings) {
            if (bd.typ == BuchungData.AUSGABE) {
                summe -= bd.cent
                bd.summe = summe
                tmp.add(bd)
            } else if (bd.typ == BuchungData.EINNAME) {
                summe += bd.cent
                bd.summe = summe
                tmp.add(bd)
            }
        }
        return tmp
    }

    fun getRecord(index: Int): BuchungData {
        // Ascending order reverses elems: with 3 elements, index 0 returns elems[2] and index 2
        // returns elems[0].
        return if (isSortAsc) {
            elems[elems.size - index - 1]
        } else {
            elems[index]
        }
    }

    /**
     * Linear search by id; returns null when no loaded booking has it.
     */
    fun getRecord(id: Long): BuchungData? {
        for (bd in elems) {
            if (bd.id == id) {
                return bd
            }
        }
        return null
    }

    val selectAnz: Int
        get() {
            var ret = 0
            for (bd in elems) {
                if (bd.selected) {
                    ret++
                }
            }
            return ret
        }

    /**
     * Deletes each selected booking, then reloads and notifies once for the whole batch.
     */
    fun deleteSelected() {
        for (bd in elems) {
            if (bd.selected) {
                dataSource.deleteItem(bd.id)
            }
        }
        loadData(savePID)
        notifyAllViews()
    }

    fun insert(item: BuchungData) {
        dataSource.createItem(item)
        loadData(savePID)
        notifyAllViews()
    }

    fun update(item: BuchungData) {
        dataSource.updateItem(item)
        loadData(savePID)
        notifyAllViews()
    }

    fun delete(id: Long) {
        dataSource.deleteItem(id)
        loadData(savePID)
        notifyAllViews()
    }

    fun addView(v: IView) {
        // A view already registered is not added again, so repeated addView calls from notifyView
        // do not multiply notifications.
        if (!iViewArr.contains(v)) {
            iViewArr.add(v)
        }
    }

    fun notifyAllViews() {
        for (view in iViewArr) {
            // An exception from one view is caught and dropped so the remaining views are still
            // notified.
            try {
                view.notifyView()
            } catch (e: Exception) {
            }
        }
    }

    fun getDataStringArray(): ArrayList<String> {
        val ret = ArrayList<String>()
        for (i in elems) {
            ret.add(i.toString())
        }
        return ret
    }

    fun getMonthRecords(): ListRecordModel {
        val data: ArrayList<BuchungData> = ArrayList()
        data.addAll(elems)
        // Sorting by getCatMonth puts bookings of the same month next to each other for the
        // grouping below.
        data.sortWith { o1: BuchungData, o2: BuchungData -> o1.getCatMonth().compareTo(o2.getCatMonth()) }
        var date = "-"
        var actRec = ListRecord()
        val m = ListRecordModel()
        var i = 0
        while (i < data.size) {
            val d = getRecord(i)
            var tmpDate = d.datum
            // The first seven characters of datum form the month key; a datum shorter than that
            // makes substring throw.
            tmpDate = tmpDate.substring(0, 7)
            if (date == "-") {
                actRec.mon = tmpDate
                date = tmpDate
            }
            // When the key changes, the finished record is stored and a new one is started; the
            // current booking is then added to the new record.
            if (tmpDate != date) {
                m.list.add(actRec)
                actRec = ListRecord()
                date = tmpDate
            }
            actRec.mon = tmpDate
            if (d.typ == BuchungData.AUSGABE) {
                actRec.aus += d.cent
            } else {
                actRec.ein += d.cent
            }
            i++
        }
        // The last open record is added after the loop, so with no bookings the result holds one
        // empty record.
        m.list.add(actRec)
        return m
    }

    fun getCategoryRecordsMonth(typ: Int): ListRecordModel {
        var actTxt = "-"
        var actDate = "-"
        var actRec = ListRecord()
        val month = ArrayList<BuchungData>()
        month.addAll(elems)
        month.sortWith { o1: BuchungData, o2: BuchungData -> o1.getCatMonth().compareTo(o2.getCatMonth()) }
        val m = ListRecordModel()
        for (d in month) {
            // A typ below ANZEIGE acts as a filter that keeps only bookings of that typ; ANZEIGE
            // or higher keeps all bookings.
            if (typ < BuchungData.ANZEIGE && typ != d.typ) {
                continue
            }
            val tmpTxt = d.produkt
            val tmpDate = d.getMonth()
            if (actTxt == "-") {
                actRec.txt = tmpTxt
                actRec.mon = tmpDate
                actTxt = tmpTxt
                actDate = tmpDate
            }
            // A new record starts when either produkt or month differs from the current group.
            if (tmpTxt != actTxt || tmpDate != actDate) {
                m.list.add(actRec)
                actRec = ListRecord()
                actTxt = tmpTxt
                actDate = tmpDate
            }
            actRec.txt = tmpTxt
            actRec.mon = tmpDate
            if (d.typ == BuchungData.AUSGABE) {
                actRec.aus += d.cent
            } else {
                actRec.ein += d.cent
            }
        }
        m.list.add(actRec)
        return m
    }

    /**
     * Groups consecutive bookings by catsort (typ and produkt) after sorting by it, so income and
     * expense of the same text stay apart.
     */
    fun getCategoryRecords(): ListRecordModel {
        val tmpData: ArrayList<BuchungData> = ArrayList()
        tmpData.addAll(elems)
        tmpData.sortWith { o1: BuchungData, o2: BuchungData -> o1.getCatsort().compareTo(o2.getCatsort()) }
        var actText = " "
        var actRec = ListRecord()
        val rls = ListRecordModel()
        for (d in tmpData) {
            val tmpText = d.produkt
            val key = d.getCatsort()
            // The first booking sets the group key; the blank key marks that no group has started
            // yet.
            if (actText == " ") {
                actRec.txt = tmpText
                actText = key
            }
            if (key != actText) {
                rls.list.add(actRec)
                actRec = ListRecord()
                actText = key
            }
            actRec.typ = d.typ
            actRec.txt = tmpText
            if (d.typ == BuchungData.AUSGABE) {
                actRec.aus += d.cent
            } else {
                actRec.ein += d.cent
            }
        }
        rls.list.add(actRec)
        return rls
    }

    fun getCategoryYearRecords(): ListRecordModel {
        var newRec: ListRecord
        var actTxt = " "
        var actDate = " "
        var actRec = ListRecord()
        val tmpData: ArrayList<BuchungData> = ArrayList()
        tmpData.addAll(elems)
        // Sorted descending by getCatYearSort (o2 compared with o1), so keys that compare greater
        // come first.
        tmpData.sortWith { o1: BuchungData, o2: BuchungData -> o2.getCatYearSort().compareTo(o1.getCatYearSort()) }
        val groups = ListRecordModel()
        for (d in tmpData) {
            val tmpTxt = d.produkt
            val key = d.getCatYearSort()
            // A group is one text of one typ in one year.
            if (actTxt == " ") {
                actRec.txt = tmpTxt
                actTxt = key
            }
            if (key != actTxt) {
                groups.list.add(actRec)
                actRec = ListRecord()
                actTxt = key
            }
            actRec.txt = tmpTxt
            actRec.typ = d.typ
            actRec.mon = d.getYear()
            if (d.typ == BuchungData.AUSGABE) {
                actRec.aus += d.cent
            } else {
                actRec.ein += d.cent
            }
        }
        groups.list.add(actRec)

        // Ergebnis
        var tmpTxt: String
        val rows = ListRecordModel()
        // Second pass: before each run of groups with the same year, it inserts a header row of
        // typ ANZEIGE that carries only mon. Example: groups with years A, A, B give header A,
        // group, group, header B, group.
        for (group in groups.list) {
            tmpTxt = group.mon
            if (actDate != tmpTxt) {
                newRec = ListRecord()
                newRec.mon = group.mon
                newRec.typ = BuchungData.ANZEIGE
                rows.list.add(newRec)
                actDate = newRec.mon
            }
            rows.list.add(group)
        }
        return rows
    }

    fun getBuchungsRecord(str: String): BuchungData? {
        // Expects exactly five fields separated by " | ": id, datum, produkt, typ, cent; any other
        // count returns null. A non-numeric id, typ or cent makes toLong or toInt throw
        // NumberFormatException.
        val details = str.split(" | ").toTypedArray()
        if (details.size == 5) {
            val ret = BuchungData()
            ret.id = details[0].toLong()
            ret.datum = details[1]
            ret.produkt = details[2]
            ret.typ = details[3].toInt()
            ret.cent = details[4].toInt()
            return ret
        }
        return null
    }

    open class ListRecord {
        var ein = 0
        var aus = 0
        var typ = 0
        var mon = ""
        var txt = ""

        /**
         * Income minus expense; for example, ein 1200 and aus 500 give 700.
         */
        fun getSaldo(): Int {
            return ein - aus
        }

        override fun toString(): String {
            // Semicolon-separated fields: mon, txt, ein, aus and saldo.
            return "$mon;$txt;$ein;$aus;${getSaldo()}"
        }
    }

    open class ListRecordModel {
        val list = ArrayList<ListRecord>()
    }
}
