/*
 * Turns tables of strings into CSV lines or an HTML report and writes the resulting list of
 * strings to a file. A table is a list of rows of cells: `getCsvString` joins each row with ';',
 * while `getHtmlString` builds a head block, optional pre-header lines, a header row and data
 * rows. `getCsvStringFromLines` handles toString()-style lines instead, putting a header row
 * before each run of lines with the same prefix. All outputs go through `writeFile`, except PDF
 * output, which is joined and handed to `PrintHtmlPdfHelper`. A leading '~' marks a left-aligned
 * cell in HTML and is stripped from CSV output.
 */
package de.selvevel.ldsoftlib

import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import java.io.File
import java.io.IOException
import java.io.PrintWriter
import java.net.URI
import java.util.Date

/**
 * The class holds no state; its instance methods only pick a formatter and pass the result to a
 * companion writer.
 */
class ReportUtil() {

    /**
     * Returns null when `writeFile` cannot resolve the document directory or the write throws an
     * IOException.
     */
    fun startHtml(activity: AppCompatActivity, appDir: String, filename:String, title: String,
                  list: ArrayList<ArrayList<String>>) : File? {
        val list2 = getHtmlString(title, list)
        return printHtml(activity, appDir,filename, list2)
    }
    fun startHtml(activity: AppCompatActivity, appDir: String, filename:String, htmlDocument: ArrayList<String>) : File? {
        return printHtml(activity, appDir,filename, htmlDocument)
    }
    /**
     * Nothing is returned, so the caller is not told whether the PDF was produced.
     */
    fun startPdf(activity: AppCompatActivity, appDir: String, filename:String, title: String,
                 list: ArrayList<ArrayList<String>>) {
        val list2 = getHtmlString(title, list)
        printPdf(activity, appDir, filename, list2)
    }

   fun  writeCsv(activity: AppCompatActivity, appDir: String, filename:String, list: ArrayList<ArrayList<String>>): File? {
        val csvString = getCsvString(list)
        return writeFile(activity, appDir, filename, csvString)
    }

    // Input is a toString()-style line such as "Name(key1=value1,key2=value2,...)";
    // the parts after each '=' up to the last ',' are joined with ';'.
    fun splitLine(s:String) : String {
        var ret =""
        // Example: "P(a=1,b=2)" gives "a=1,b=2", which splits into ["a","1,b","2"]. Index 1
        // becomes "1", and index 2 has no ',' so it stays "2", giving "1;2;".
        val parmArr: List<String> = s.substringAfter( "(").substringBeforeLast( ")").split("=")
        for ( i in 1 .. parmArr.size -1 ) {
            ret += parmArr[i].substringBeforeLast(",") +";"
        }
        return ret
    }

    // Column names: the parts before each '=' after the last ',', joined with ';'.
    fun splitHeader(s:String) : String {
        var ret =""
        var line2 = s.substringAfter( "(")
        line2 = line2.substringBeforeLast( ")")
        // The leading ',' lets the first key be found by `substringAfterLast` like the others.
        // Example: ",a=1,b=2" splits into [",a","1,b","2"], giving "a;b;". The last part holds
        // only a value, so the loop skips it.
        line2 = "," + line2
        val parmArr: List<String> = line2.split("=")
        for ( i in 0 .. parmArr.size -2 ) {
            ret += parmArr[i].substringAfterLast(",") +";"
        }
        return ret
    }

    /**
     * Produces exactly one entry per input line. A line whose text before '(' differs from the
     * previous line's gets the header row first, plus two blank lines unless it starts the output.
     * Example: "P(a=1)", "P(a=2)", "Q(b=3)" gives "a;\n1;\n", "2;\n" and "\n\nb;\n3;\n".
     */
    fun getCsvStringFromLines(lines: ArrayList<String>):  ArrayList<String> {
        val newArray = ArrayList<String>()
        var currstr = StringBuilder()
        var prevstr =""
        for (elem in lines){
            currstr.clear()
            val token = elem.substringBefore( "(")
            if ( token != prevstr) {
                if ( prevstr != "" ) {
                    currstr.append("\n\n")
                }
                currstr.append(splitHeader(elem)+"\n")
                prevstr = token
            }
            currstr.append(splitLine(elem)+"\n")
            // '~' is removed so the HTML left-align marker does not appear in CSV cells.
            newArray.add(currstr.toString().replace("~",""))
        }
        return newArray
    }


    fun writeCsvFromLines(activity: AppCompatActivity, appDir: String, filename: String, list: ArrayList<String>): File? {
        val csvString =  getCsvStringFromLines(list)
        return writeFile(activity, appDir, filename, csvString)
    }

    /**
     * One entry per row, with ';' after every cell including the last. Example: ["a","~b"] becomes
     * "a;b;\n".
     */
    fun getCsvString(arr: ArrayList<ArrayList<String>>):  ArrayList<String> {
        val csvArr = ArrayList<String>()
        for (line in arr ) {
            var lstr = StringBuilder()
            for (cell in line) {
                lstr.append(cell + ";")
            }
            lstr.append("\n")
            csvArr.add(lstr.toString().replace("~",""))
        }
        return csvArr
    }

    companion object {
        private val footerString: String = "\n</table>\n</body>\n</html>"


        /**
         * `FileUtil.getDocumentDir` must return a directory even when `appFolder` is a path
         * containing "storage/emulated"; in that case `appFolder` itself becomes the target. The
         * entries are joined with `separator`, empty by default because entries carry their own
         * newlines, and `println` adds one more.
         */
        fun writeFile(activity: AppCompatActivity, appFolder: String, fileName: String, sArr: ArrayList<String>, separator: String = ""): File? {
            val csvDir = FileUtil.getDocumentDir(activity, appFolder)
            if ( csvDir == null) {
                Log.d("Error Directory: ",appFolder)
                return null
            }
            val dir: File
            if (appFolder.contains( "storage/emulated"))
                dir = File(appFolder)
            else
                dir = csvDir
            val csvFile = File(dir, File.separator + fileName)
            // Any existing file of that name is removed and a new empty one is created before
            // writing.
            if ( csvFile.exists() ) csvFile.delete()
            csvFile.createNewFile()
            try {
                PrintWriter(csvFile).use {
                    print ->    print.println(sArr.joinToString(separator) )}
            } catch (e: IOException) {
                // A write failure is logged, and no file is returned.
                Log.d("Error Write File: ", e.message.toString())
                return null
            }
            return csvFile
        }

        /**
         * Writes straight to the URI's path with no directory lookup. `PrintWriter` truncates an
         * existing file rather than deleting it.
         */
        fun writeFile(uriDir: URI,  fileName: String, sArr: ArrayList<String>): File? {
            val csvFile = File(uriDir.path  + File.separator + fileName)
            try {
                PrintWriter(csvFile).use {
                        print ->    print.println(sArr.joinToString("") )}
            } catch (e: IOException) {
                Log.d("Error Write File: ", e.message.toString())
                return null
            }
            return csvFile
        }


        private fun printHtml(activity: AppCompatActivity, appDir: String, filename: String,
                      sArr: ArrayList<String>) = writeFile(activity, appDir, filename, sArr)


        /**
         * The HTML parts are joined with newlines and the helper receives the target as `appDir` +
         * separator + `filename`.
         */
        private fun printPdf(activity: AppCompatActivity, appDir: String, filename: String,
                     htmlDocument: ArrayList<String>) {
            val hStr = htmlDocument.joinToString("\n")
                PrintHtmlPdfHelper().print(activity,appDir+ File.separator + filename, hStr )

        }

        /**
         * `appstr` and `title` are inserted as given, and the "created" meta holds the current
         * `Date` in its `toString()` form.
         */
        private fun getHeader(appstr: String, title: String):String {
            return("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.0 Transitional//EN\">\n<head><meta http-equiv=\"content-type\" " +
                    "content=\"text/html; charset=UTF-8\"/>\n" +
                    "<title>$title</title>\n<meta name=\"generator\" content=\"$appstr\"/>\n" +
                    "<meta name=\"created\" content=\"" + Date() + "\"/>\n" +
                    "<style type=\"text/css\"> p { margin-left: 20px; margin-bottom: 0px; margin-top: 0px  }  td p { margin-left: 30px }\n" +
                    " h2 { margin-left: 20px; margin-bottom: 10px; margin-top: 0px  }" +
                    "h2.cjk { font-family: \"SimSun\" }  h2.ctl { font-family: \"Arial\" } h3.cjk { font-family: \"SimSun\" }   h3.ctl { font-family: \"Arial\" }\n" +
                    " h3  { text-decoration: underline;  }\n" +
                    " h4  { text-decoration: underline;  }\n" +
                    " p  { font-size: 1.0em; } \n" +
                    " table { caption-side: bottom | end; } table, th, td { border: 1px solid; border-collapse: collapse;  }</style>\n</head> ") }

        // one table row; cells starting with '~' are left-aligned
        private fun listColumnsHtml( line: List<String> ): String {
            // Each cell opens a `<th>`, and the row closes with `</tr>`. Example: ["~Name","5"]
            // yields a left-aligned "Name" followed by a right-aligned "5".
            var row ="<tr> "

            for ( elem in line) {
                if ( elem.indexOf( "~" ) == 0 ) {
                    val cell = elem.substring(1)
                    row += "<th align=left style = \"padding:6px\"> $cell"
                } else {
                    row += "<th align=right style = \"padding:6px\"> $elem "
                }
            }
            row += "</tr>\n"
            return(row)
        }
        
        fun getHtmlString(mytitle: String, linesArr: ArrayList<ArrayList<String>>): ArrayList<String> {
            val stringArray = ArrayList<String>()

            // Line breaks in the title become `<br>` so a multi-line title survives in the
            // heading.
            val title = mytitle.replace( "\n", "<br>")
            val authorString = "SelveVel"

            val header = getHeader( authorString, title)
            val titlestr = "<h2> $title </h2>\n<br>\n"
            stringArray.add( header + "\n" + titlestr  )

            val numLines = linesArr.size
            // With no rows, only the head and title are returned, without the footer or the umlaut
            // conversion.
            if ( numLines > 0 ) {
                stringArray.add("<tbody>\n<table>\n<caption>\n<thead>")
                var startLine = 0
                for ( i in 0..numLines -1 ) {
                    val line = linesArr[i]
                    // Leading rows whose first cell starts with '°' are pre-header lines, and the
                    // loop stops at the first row that does not. Every row reached here needs at
                    // least one cell, or `line[0]` throws.
                    if (line[0].startsWith("\u00b0")) {
                        val titleStr = line[0]
                        if (titleStr.contains(":")) {
                            // '°' becomes the '~' left-align marker before splitting on ':'.
                            // Example: "°Total:12" becomes ["~Total","12"], with the label on the
                            // left and the value on the right.
                            stringArray.add(listColumnsHtml(titleStr.replace("\u00b0", "~").split( ":")))
                        } else {
                            // Without a ':', the text after '°' is shown as a paragraph instead of
                            // a row.
                            val titlelist = titleStr.substring(1)
                            stringArray.add("<p>$titlelist</p><br>\n")
                        }
                        startLine++
                    } else {
                        break
                    }
                }
                stringArray.add("</thead>\n</caption>\n</table></tbody>\n")
                // The spacing appears only when at least one pre-header line was emitted.
                if (startLine > 0) stringArray.add("<br><br>")
                // show header
                // When every line was a pre-header line, the header row stays empty.
                val headLine = linesArr.getOrElse(startLine) { ArrayList() }
                stringArray.add("<tbody>\n<table>\n<caption>\n<thead>")
                stringArray.add(listColumnsHtml(headLine))
                stringArray.add("</thead>\n</caption>\n<tbody>\n")
                // col Lines
                for (i in (startLine + 1)..numLines - 1) {
                    val line = linesArr[i]
                    stringArray.add(listColumnsHtml(line.toList()))
                }
                stringArray.add("</tbody>\n</table>\n")
                stringArray.add(footerString)
                // The numeric references are applied only on this path, after the footer has been
                // added.
                return convertHtml(stringArray)
            }
            return stringArray
        }



        /**
         * Returns a new list and leaves `sArr` unchanged.
         */
        private fun convertHtml(sArr: ArrayList<String>): ArrayList<String> {
            val inter = arrayListOf<String>()
            for ( elem in sArr) {
                // German umlauts and ß become numeric character references, for example "ä"
                // becomes "&#228;".
                inter.add(elem.replace ("ä", "&#228;") .replace ("ö", "&#246;")
                    .replace ("ü", "&#252;") .replace ("Ä", "&#196;") .replace ("Ö", "&#214;")
                    .replace ("Ü", "&#220;") .replace ("ß", "&#223;"))
            }
            return( inter)
        }  // convertHtml

    } // companion
} // class
