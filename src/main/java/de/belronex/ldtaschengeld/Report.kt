/*
 * Turns booking records and per-month or per-category summaries into HTML table reports, and
 * exports them as HTML files, CSV files or PDF printouts. Each start method first builds the whole
 * document as one string with a companion builder. It then forms the file name from a localized
 * report title plus an extension and passes both to printHtml, printCsv or printPdf. The builders
 * share the row templates in the companion object, which are String.format patterns filled with as
 * many values as they have %s slots. Money values arrive as integer cents and are divided by 100.0
 * before being formatted with two decimals. The file writers return null when the folder or file
 * cannot be obtained, so callers must check the result.
 */
package de.belronex.ldtaschengeld

import android.Manifest
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import de.selvevel.ldsoftlib.FileUtil.getDocumentDir
import de.selvevel.ldsoftlib.PrintHtmlPdfHelper
import de.selvevel.ldsoftlib.StringUtil.getMoneyStringHtml
import de.selvevel.ldsoftlib.StringUtil.getViewDateString
import de.belronex.ldtaschengeld.BuchungDataModel.ListRecord
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStreamWriter
import java.util.Date

/**
 * Holds the activity that supplies localized strings and the document folder; the instance methods
 * are thin wrappers, while the building and writing happen in the companion object.
 */
class Report(private val activity: LdActivity) {

    /**
     * Returns the written file, or null if the folder is missing, file creation fails or an
     * IOException occurs; an existing file of the same name is replaced.
     */
    fun startMonatHtml(title2: String, list: ArrayList<ListRecord>): File? {
        val sout: String = getHtmlStringFromListRecord(activity, title2, list)
        val fileName = activity.getString(R.string.report_title_month) + ".html"
        return printHtml(activity, fileName, sout)
    }

    /**
     * Builds the same HTML as startMonatHtml but sends it to the PDF print helper instead of
     * writing it; nothing is returned, so the outcome rests with the helper.
     */
    fun startMonatPdf(title2: String, list: ArrayList<ListRecord>) {
        val sout: String = getHtmlStringFromListRecord(activity, title2, list)
        val fileName = activity.getString(R.string.report_title_month) + ".pdf"
        printPdf(activity, fileName, sout)
    }

    /**
     * Writes one line per record taken from the record's toString, so the column layout is
     * whatever ListRecord produces.
     */
    fun startMonatCsv(list: ArrayList<ListRecord>): File? {
        val fileName = activity.getString(R.string.report_title_month) + ".csv"
        return printCsv(activity, fileName, list)
    }


    /**
     * list becomes the income table and list2 the expense table, in that order.
     */
    fun startCatHtml(title2: String, list: ArrayList<ListRecord>,
                     list2: ArrayList<ListRecord>): File? {
        val sout: String = getHtmlCatString(activity,title2, list, list2)
        val fileName = activity.getString(R.string.report_title_cat) + ".html"
        return printHtml(activity, fileName, sout)
    }

    fun startCatPdf(title2: String, list: ArrayList<ListRecord>,
                    list2: ArrayList<ListRecord>) {
        val sout: String = getHtmlCatString(activity,title2, list, list2)
        val fileName = activity.getString(R.string.report_title_cat) + ".pdf"
        printPdf(activity, fileName, sout)
    }

    /**
     * Unlike the HTML and PDF variants, takes a single list and writes it without the two-table
     * layout.
     */
    fun startCatCsv(list: ArrayList<ListRecord>): File? {
        val fileName = activity.getString(R.string.report_title_cat) + ".csv"
        return printCsv(activity, fileName, list)
    }


    /**
     * Builds a booking journal in which each BuchungData becomes one row with its date, product,
     * amount in the income or expense column and its balance from summe. Amounts are summed in
     * integer cents, so no rounding error builds up before the final division by 100.0.
     */
    fun getHtmlString(
        activity: LdActivity, title2: String, lines: ArrayList<BuchungData>,
        breakPerMonth: Boolean = false
    ): String {

        var sout: String =
            getHeader(
                activity.getString(R.string.app_name) + " " + activity.getString(R.string.app_version),
                title2
            )
        sout += "\n"
        // The header uses the same six-column template as the data rows, so the columns line up;
        // the trailing spaces widen the text headings.
        var header =
            String.format(
                SLIST6b,
                activity.getString(R.string.date) + "    ",
                activity.getString(R.string.what) + "    ",
                activity.getString(R.string.report_einnahmen),
                activity.getString(R.string.report_ausgaben),
                "Diff",
                activity.getString(R.string.saldo) + "    "
            )
        sout += "<h1>" + activity.getString(R.string.report_booking) + "</h1><br>"
        sout += "<p><table> <caption> <thead>$header</thead>\n"
        sout += "<tbody>\n"

        // Income and expense subtotals in cents; with breakPerMonth they are reset at each month
        // boundary, so the closing sum row then covers only the last month, otherwise all lines.
        var saldoe = 0
        var saldoa = 0
        // Stays empty until the first row, which suppresses a subtotal before any data; afterwards
        // it holds the full datum of the previous row.
        var monat = ""
        for (b in lines) {
            // on a change of year-month, write the subtotal of the previous month and two spacer rows
            if (breakPerMonth && (monat != "")) {
                // Compares the first seven characters of both dates, so every datum must be at
                // least seven characters long or substring throws.
                if (monat.substring(0, 7) != b.datum.substring(
                        0,
                        7
                    )
                ) {
                    // Example: income of 1250 and expense of 300 cents give 12.50, 3.00 and a
                    // difference of 9.50; the saldo column stays empty.
                    sout +=
                        String.format(
                            SLIST6b,
                            "",
                            activity.getString(R.string.sum),
                            getMoneyStringHtml(
                                saldoe / 100.0,
                                2
                            ),
                            getMoneyStringHtml(
                                saldoa / 100.0,
                                2
                            ),
                            getMoneyStringHtml(
                                (saldoe - saldoa) / 100.0,
                                2
                            ),
                            ""
                        )
                    sout +=
                        String.format(SLIST6b, ".", "", "", "", "", "")
                    sout +=
                        String.format(SLIST6b, ".", "", "", "", "", "")
                    saldoe = 0
                    saldoa = 0
                }
            }
            monat = b.datum
            val checkDatumStr = getViewDateString(b.datum)
            val checkCentStr = getMoneyStringHtml(b.cent / 100.0, 2)
            // summe goes into the saldo column as stored; it is not recomputed from the running
            // totals.
            val checkSummeStr = getMoneyStringHtml(b.summe / 100.0, 2)

            // Any type other than EINNAME is treated as an expense.
            if (b.typ == BuchungData.EINNAME) {
                sout += String.format(
                    SLIST6b,
                    checkDatumStr,
                    b.produkt,
                    checkCentStr,
                    "",
                    "",
                    checkSummeStr
                )
                saldoe += b.cent
            } else {
                sout += String.format(
                    SLIST6b,
                    checkDatumStr,
                    b.produkt,
                    "",
                    checkCentStr,
                    "",
                    checkSummeStr
                )
                saldoa += b.cent
            }

        }
        // The final sum row is always written, so an empty list still yields one row showing zero
        // amounts.
        sout +=
            String.format(
                SLIST6b,
                "",
                activity.getString(R.string.sum),
                getMoneyStringHtml(saldoe / 100.0, 2),
                getMoneyStringHtml(saldoa / 100.0, 2),
                getMoneyStringHtml((saldoe - saldoa) / 100.0, 2), ""
            )
        return sout
    } // getHtmlString


    /**
     * With the default breakPerMonth of false, one sum row covers the whole list.
     */
    fun startBookingPdf(
        activity: LdActivity, title: String, list: ArrayList<BuchungData>,
        breakPerMonth: Boolean = false
    ) {
        val sout: String = getHtmlString(activity, title, list, breakPerMonth)
        val fileName = activity.getString(R.string.report_booking) + ".pdf"
        printPdf(activity, fileName, sout)
    }


    companion object {
        /**
         * Header cells are used for every column, data rows included; FL aligns left, FR right and
         * FC centre, each with equal horizontal padding.
         */
        val FL = "<th align=left style = \"padding-right:6px; padding-left:6px;\">"
        val FR = "<th align=right style = \"padding-right:6px; padding-left:6px;\">"
        val FC = "<th align=center style = \"padding-right:6px; padding-left:6px;\">"
        /**
         * The number in each SLIST name is its count of %s slots; a format call must pass at least
         * that many values, because fewer throw MissingFormatArgumentException.
         */
        val SLIST2 = "<tr> " + FL + " %s " + FR + " <b> %s </b> </tr>\n"
        val SLIST4 = "<tr> " + FL + " <b> %s </b> " + FR + " %s " + FR + " %s " + FR + " %s </tr>\n"
        /**
         * Differs from SLIST6 only in aligning the second column left, where the booking journal
         * puts the product text.
         */
        val SLIST6b =
            "<tr> " + FL + " <b> %s </b> " + FL + " %s " + FR + " %s " + FR + " %s " + FR + " %s " + FR + " %s </tr>\n"
        val SLIST6 =
            "<tr> " + FL + " <b> %s </b> " + FR + " %s " + FR + " %s " + FR + " %s " + FR + " %s " + FR + " %s </tr>\n"
        val SLIST9 =
            "<tr> " + FL + " <b> %s </b> " + FR + " %s " + FR + " %s " + FR + " %s " + FR + " %s " + FR + " %s " + FR + " %s " + FR + " %s " + FR + " %s  </tr>\n"
        val SLIST10 =
            "<tr> " + FL + " <b> %s </b> " + FR + " %s " + FR + " %s " + FR + " %s " + FR + " %s " + FR + " %s " + FR + " %s " + FR + " %s " + FR + " %s " + FR + " %s  </tr>\n"

        /**
         * Returns null when the document folder is unavailable, the file cannot be created or
         * writing throws an IOException; otherwise returns the finished file.
         */
        private fun printCsv(activity: LdActivity, filename: String, lines: ArrayList<ListRecord>): File? {

            val folder = getDocumentDir(activity, activity.appFolder)
                    ?: return null
            val cacheFile = File(folder, filename)
            try {
                // Deleting first means createNewFile starts from an empty file; if createNewFile
                // still returns false, no file is reported.
                if (cacheFile.exists()) {
                    cacheFile.delete()
                }
                if (cacheFile.createNewFile()) {
                    // Passing ownerOnly as false asks for write permission for everyone, not only
                    // the owner.
                    cacheFile.setWritable(true, false)
                    val outputStream = FileOutputStream(cacheFile, false)
                    val streamWriter = OutputStreamWriter(outputStream)
                    try {
                        for (b in lines) {
                            streamWriter.write(b.toString() + "\n")
                        }
                    } finally {
                        streamWriter.close()
                        outputStream.close()
                    }
                } else {
                    return null
                }
            } catch (e: IOException) {
                // A file that could not be written completely is not handed on.
                return null
            }
            return cacheFile
        }

        /**
         * Follows the same replace-and-write sequence as printCsv but writes the prepared string
         * in one call; the file is returned only from the success branch, so every failure path
         * ends at the null below.
         */
        private fun printHtml(activity: LdActivity, filename: String, sout: String): File? {

            val folder = getDocumentDir(activity, activity.appFolder) ?: return null
            val cacheFile = File(folder, filename)
            try {
                if (cacheFile.exists()) {
                    cacheFile.delete()
                }
                if (cacheFile.createNewFile()) {
                    cacheFile.setWritable(true, false)
                    val outputStream = FileOutputStream(cacheFile, false)
                    val streamWriter = OutputStreamWriter(outputStream)
                    try {
                        streamWriter.write(sout)
                    } finally {
                        streamWriter.close()
                        outputStream.close()
                    }
                    return cacheFile
                }
            } catch (e: IOException) {
                // error
            }
            return null
        }

        /**
         * PDF creation is handed entirely to PrintHtmlPdfHelper together with the file name; no
         * file or status comes back here.
         */
        private fun printPdf(activity: LdActivity, filename: String, htmlDocument: String) {
            val helper = PrintHtmlPdfHelper()
            helper.print(activity, filename, htmlDocument)
        }

        /**
         * Returns true only when write access to external storage is already granted. Otherwise it
         * asks the system for the permission unless a rationale should be shown, and returns false
         * in both cases, because any grant arrives later through the activity's permission result
         * callback with request code 0.
         */
        private fun checkWritePermission(activity: LdActivity): Boolean {
            if (ContextCompat.checkSelfPermission(
                    activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(
                        activity,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                )
                    ActivityCompat.requestPermissions(
                        activity,
                        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        0
                    )
                return false
            }
            return true
        }

        /**
         * Produces the document start up to the opening body tag: the charset meta, the title and
         * generator values inserted without escaping, a creation timestamp from Date.toString, and
         * styles that draw one-pixel collapsed borders on every table cell.
         */
        private fun getHeader(app: String, title: String): String {
            return "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.0 Transitional//EN\">\n" + "<head>" +
                    "<meta http-equiv=\"content-type\" content=\"text/html; charset=UTF-8\"/>\n" +
                    "<title>$title</title>\n" +
                    "<meta name=\"generator\" content=\"$app\"/>\n" +
                    "<meta name=\"created\" content=\"" + Date() + "\"/>\n" +
                    "<style type=\"text/css\"> p { margin-left: 20px; margin-bottom: 0px; margin-top: 0px  }  td p { margin-left: 30px }\n " +
                    "h2 { margin-left: 20px; margin-bottom: 10px; margin-top: 0px  }" +
                    "h2.cjk { font-family: \"SimSun\" }  h2.ctl { font-family: \"Arial\" } h3.cjk { font-family: \"SimSun\" }   h3.ctl { font-family: \"Arial\" }\n h3" +
                    "  { text-decoration: underline;  }\n h4  { text-decoration: underline;  }\n" +
                    "</style> \n <style> table { caption-side: bottom | end; } table, th, td { " +
                    "border: 1px solid; border-collapse: collapse; } </style>" +
                    "<body>\n"

        }
        /**
         * Identical to getHeader except for the caption-side value in the table style.
         */
        private fun getCatHeader(app: String, title: String): String {
            return "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.0 Transitional//EN\">\n" + "<head>" +
                    "<meta http-equiv=\"content-type\" content=\"text/html; charset=UTF-8\"/>\n" +
                    "<title>$title</title>\n" +
                    "<meta name=\"generator\" content=\"$app\"/>\n" +
                    "<meta name=\"created\" content=\"" + Date() + "\"/>\n" +
                    "<style type=\"text/css\"> p { margin-left: 20px; margin-bottom: 0px; margin-top: 0px  }  td p { margin-left: 30px }\n " +
                    "h2 { margin-left: 20px; margin-bottom: 10px; margin-top: 0px  }" +
                    "h2.cjk { font-family: \"SimSun\" }  h2.ctl { font-family: \"Arial\" } h3.cjk { font-family: \"SimSun\" }   h3.ctl { font-family: \"Arial\" }\n h3" +
                    "  { text-decoration: underline;  }\n h4  { text-decoration: underline;  }\n" +
                    "</style> \n <style> table { caption-side: bottom | start; } table, th, td { " +
                    "border: 1px solid; border-collapse: collapse; } </style>" +
                    "<body>\n"

        }
        /**
         * Builds the monthly report, with one row per record showing month, income, expense and
         * the month's difference, grouped under a year row whenever the year changes.
         */
        fun getHtmlStringFromListRecord(
            activity: LdActivity,
            title2: String,
            lines: ArrayList<ListRecord>
        ): String {

            val titleReport = activity.getString(R.string.report_title_month)
            var sout: String =
                getHeader(
                    activity.getString(R.string.app_name) + " " + activity.getString(R.string.app_version),
                    titleReport
                )
            sout += "\n"
            // title2 is inserted as raw HTML before the heading, so it may carry markup.
            sout +=  title2
            var header = String.format(
                SLIST6, activity.getString(R.string.jahr) + "    ",
                activity.getString(R.string.monat) + "    ",
                activity.getString(R.string.ein_txt) + "    ", activity.getString(R.string.aus_txt) + "    ",
                "", activity.getString(R.string.mon_saldo) + "    "
            )
            sout += "<h1>" + titleReport + "</h1><br>"
            sout += "<p><table> <caption> <thead>$header</thead>\n"
            sout += "<tbody>\n"

            var preyear = ""
            for (b in lines) {
                // Takes the first four characters as the year; a mon shorter than six characters
                // yields an empty year and an empty month.
                val actyear = if (b.mon.length >= 6)  b.mon.substring(0, 4) else ""
                // preyear starts empty, so the first record with a year always opens with a blank
                // row and its year row.
                if ( preyear != actyear ) {
                    sout += String.format(  SLIST6, "", "", "", "", "", "")
                    sout += String.format(  SLIST6, actyear, "", "", "", "", "")
                }
                // Everything from index 5 on is taken as the month, skipping the separator after
                // the year.
                val month = if (b.mon.length >= 6) b.mon.substring(5) else ""

                // Example: ein of 5000 and aus of 1234 cents show 50.00, 12.34 and 37.66 in the
                // saldo column.
                sout += String.format(  SLIST6, "", month,
                    getMoneyStringHtml(b.ein / 100.0, 2),
                    getMoneyStringHtml(b.aus / 100.0, 2),
                    "",
                    getMoneyStringHtml((b.ein - b.aus) / 100.0, 2)
                )
                preyear = actyear
            }
            sout += String.format(  SLIST6, "", "", "", "", "", "")
            sout += "<tbody> </table>\n<br><br>"
            return sout;
        }  //fun getHtmlStringFromListRecord

        /**
         * Builds one category table under a subheading. Grouping compares each record only with
         * the one before it, so records of one month must be adjacent to appear under a single
         * month label.
         */
        private fun getHtmlCatStringSub(activity: LdActivity, lines: ArrayList<ListRecord>,
                                        title: String
        ): String
        {
            var header = String.format( SLIST4,
                activity.getString(R.string.cat),
                activity.getString(R.string.jahr),
                activity.getString(R.string.monat),
                activity.getString(R.string.betrag)
            )
            var sout = "<h2>" + title + "</h2><br>"
            sout += "<p><table> <caption> <thead>$header</thead>\n"
            sout += "<tbody>\n"

            var preyear = ""
            var premon = ""
            for (b in lines) {
                // The year test needs six characters while the month below needs seven, so a
                // six-character mon gets a year row but an empty month.
                val actyear = if (b.mon.length >= 6)  b.mon.substring(0, 4) else ""
                if ( preyear != actyear ) {
                    sout += String.format(  SLIST4,  "",  actyear, "", "")
                }
                val actmon = if (b.mon.length >= 7) b.mon.substring(5) else ""
                val actcat = b.txt
                // the month is only shown on the first row of each month, preceded by a spacer row
                var checkCatStr =
                    if ( premon == b.mon ) ""
                    else  {
                        // Because the spacer row is appended inside the else branch, it comes just
                        // before the category row that carries the month label.
                        sout += String.format(  SLIST4,  "", "", "", "")
                        actmon
                    }
                premon = b.mon
                // Puts the category text in the first column, the month label in the third and the
                // net amount ein minus aus in the last; the year column stays empty on data rows.
                sout += String.format(  SLIST4, actcat, "",
                        checkCatStr,
                        getMoneyStringHtml((b.ein - b.aus) / 100.0, 2)
                )
                preyear = actyear
            }
            sout += String.format(  SLIST4, "", "", "", "")
            sout += "<tbody> </table>\n<br><br>"
            return sout;
        }
        /**
         * Assembles the category report: the header, the raw title2, then an income table from
         * lines and an expense table from lines2, each built by getHtmlCatStringSub.
         */
        fun getHtmlCatString(
            activity: LdActivity,
            title2: String,
            lines: ArrayList<ListRecord>,
            lines2: ArrayList<ListRecord>
        ): String {

             val app = activity.getString(R.string.app_name) + " " + activity.getString(R.string.app_version)
             val titleReport = activity.getString(R.string.report_title_cat)
            var sout: String =
                getCatHeader( app,
                    titleReport
                )
            sout += "\n"
            sout +=  title2

            sout += getHtmlCatStringSub(activity,lines,activity.getString(R.string.report_einnahmen))
            sout += getHtmlCatStringSub( activity, lines2,activity.getString(R.string.report_ausgaben))
            return sout;
        } //fun getHtmlCatString

    }

}
