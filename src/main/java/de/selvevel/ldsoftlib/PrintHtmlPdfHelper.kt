/*
 * Prints an HTML string: a WebView loads it and, only after the page has finished loading, a print
 * adapter from that WebView goes to PrintManager under the given file name.
 */
package de.selvevel.ldsoftlib

import android.app.Activity
import android.content.Context
import android.print.PrintAttributes
import android.print.PrintManager
import android.webkit.WebView
import android.webkit.WebViewClient

class PrintHtmlPdfHelper {
    fun print(activity: Activity, fileName: String, htmlDocument: String) {
        val webView = WebView(activity)
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                // hand the rendered page to the system print service
                val printManager = activity.getSystemService(Context.PRINT_SERVICE) as PrintManager
                val printAdapter = webView.createPrintDocumentAdapter(fileName)
                printManager.print(fileName, printAdapter, PrintAttributes.Builder().build())
            }
        }
        // The android_asset base URL lets relative paths in the HTML resolve to the app's bundled
        // assets.
        webView.loadDataWithBaseURL("file:///android_asset/", htmlDocument, "text/HTML", "UTF-8", null)
    }
}
