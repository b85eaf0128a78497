/*
 * Reads and writes plain-text files for an activity, either by path under the shared download
 * folder or through documents the user picks in the system file picker. The picker calls start a
 * system activity with one of the request codes, and the activity must pass the result on to
 * handleActivityResult, which matches the code and either writes the joined lines or returns the
 * chosen document's text. Path reads depend on the storage permission that getDocumentDir
 * requests. Read errors are logged, and the lines gathered so far are returned.
 */
package de.selvevel.ldsoftlib

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import java.io.BufferedReader
import java.io.File
import java.io.FileOutputStream
import java.io.FileReader
import java.io.IOException
import java.io.InputStreamReader
import java.util.ArrayList

object FileUtil {
    /**
     * Passed to requestPermissions, so that the activity's permission callback can tell this grant
     * result apart from others.
     */
    const val PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 234
    // Request codes passed to startActivityForResult.
    val FILE_CREATE_REQUEST_CODE = 40
    val FILE_OPEN_REQUEST_CODE = 41
    val FILE_SAVE_REQUEST_CODE = 42
    /**
     * Fixed absolute path of the download folder on primary storage, used as the base by
     * getDocumentDir and readDocumentFile.
     */
    const val DIR_DOWNLOAD = "/storage/emulated/0/Download"


    /**
     * Returns the app folder under the download folder and creates it if it is absent. Null means
     * either that the permission has just been requested or that mkdirs failed. The permission
     * answer arrives later, so the caller has to call again after it is granted.
     */
    fun getDocumentDir(activity: AppCompatActivity, appFolder:String): File? {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
            PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE)
            return null
        } else {
            // PERMISSION HAS BEEN GRANTED
            var folder: File? = null
            if ( ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED) {
                folder = File(DIR_DOWNLOAD, appFolder)
                if (!folder.exists()) {
                    if (folder.mkdirs()) {
                        // With ownerOnly set to false, the write bit is set for all users, not
                        // only for this app's user.
                        folder.setWritable(true, false)
                    } else {
                        folder=null
                    }
                }
            }
            return folder
        }
    }
    fun getDocumentString(appFolder:String):String{
        return DIR_DOWNLOAD
    }

    /**
     * Reads every line of appDir/fileName. If that path does not contain the download path, only
     * fileName is looked up in the download folder, so appDir "/data/x" and "a.txt" give
     * "/storage/emulated/0/Download/a.txt". A missing file is logged and gives an empty list.
     */
    fun readDocumentFile(activity: LdMainActivity, appDir: String, fileName: String): ArrayList<String> {
        var pathName = "$appDir${File.separator}$fileName"
        if(!pathName.contains(DIR_DOWNLOAD)){ // Fall back to the download directory
            pathName = DIR_DOWNLOAD + File.separator + fileName
        }

        var tf: BufferedReader? = null
        var zeile: String?
        var list = ArrayList<String>()

        try {
            tf = BufferedReader(FileReader(pathName))
            zeile = tf.readLine()

            while (zeile != null) {
                list.add(zeile)
                zeile = tf.readLine()
            }
        } catch (e: IOException) {
            Log.e("FileUtil-Error", e.message.toString())
        } finally {
            // tf stays null when the FileReader constructor throws, so close is only tried on a
            // reader that was opened.
            if (tf != null) {
                try {
                    tf.close()
                } catch (e: IOException) {
                    Log.e("FileUtil-Error", e.message.toString())
                }

            }
        }
        return list
    }

    /**
     * A null URI, or a null stream from the resolver, gives an empty list. use closes the reader
     * and the stream even when readLine throws.
     */
    fun readUriFile(activity: LdMainActivity, myUri : Uri?): ArrayList<String> {
        var list = ArrayList<String>()

        try {
            myUri?.let { uri ->
                activity.contentResolver.openInputStream(uri)?.use { inputStream ->
                    BufferedReader(InputStreamReader(inputStream)).use { reader ->
                        var line: String? = reader.readLine()
                        while (line != null) {
                            list.add(line)
                            line = reader.readLine()
                        }
                    }
                }
            }
        } catch (e: IOException) {
            Log.e("FileUtil-Error", e.message.toString())
        }

        return list
    }

    /**
     * The URI the user creates comes back under FILE_CREATE_REQUEST_CODE, and handleActivityResult
     * writes to it.
     */
    fun newFile(activity: AppCompatActivity, filename:String = "DEMO.txt") {
        val intent = Intent(Intent.ACTION_CREATE_DOCUMENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            type = "text/plain"
            putExtra(Intent.EXTRA_TITLE, filename) // Dateiname
        }
        activity.startActivityForResult(intent, FILE_CREATE_REQUEST_CODE)
    }
    /**
     * The user picks an existing text document, and the result returns under
     * FILE_SAVE_REQUEST_CODE to be overwritten.
     */
    fun saveFile(activity: AppCompatActivity, filename:String = "DEMO.txt") {
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            type = "text/plain"
            putExtra(Intent.EXTRA_TITLE, filename) // Dateiname
            }
            activity.startActivityForResult(intent, FILE_SAVE_REQUEST_CODE)
        }

    fun openFile(activity: AppCompatActivity) {
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            type = "text/plain"
        }
        activity.startActivityForResult(intent, FILE_OPEN_REQUEST_CODE)
    }
    fun writeFileContent(activity: AppCompatActivity, uri: Uri, str: String) {
        try {
            // A null descriptor makes !! throw, which is caught below like any other failure. The
            // caller gets no sign that the write failed. "wt" cuts off what a longer old file had.
            activity.contentResolver.openFileDescriptor(uri, "wt")!!.use { parcelFileDescriptor ->
                FileOutputStream(parcelFileDescriptor.fileDescriptor).use { outputStream ->
                    outputStream.write(str.toByteArray(Charsets.UTF_8))
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * Puts "\n" after every line, so a file with no final newline gains one. If the resolver
     * returns no stream, !! throws NullPointerException, which is not an IOException.
     */
    @Throws(IOException::class)
    fun readFileContent(activity: AppCompatActivity, uri: Uri): String {
        val inputStream = activity.contentResolver.openInputStream(uri)!!
        val reader = BufferedReader(InputStreamReader(inputStream))
        val stringBuilder = StringBuilder()
        try {
            var currentline = reader.readLine()
            while (currentline != null) {
                stringBuilder.append(currentline + "\n")
                currentline = reader.readLine()
            }
        } finally {
            inputStream.close()
        }
        return stringBuilder.toString()
    }

    /**
     * For the create and save codes, strArr is joined with the default ", " separator, so
     * ["a","b"] writes "a, b", and the method returns "". For the open code, it returns the
     * document's text. Cancelled results, unknown codes, missing URIs and read IOExceptions all
     * return "".
     */
    fun handleActivityResult(activity: AppCompatActivity, requestCode: Int, resultCode: Int,
                             resultData: Intent?, strArr : ArrayList<String>):String{
        var str:String = strArr.joinToString()
        try {
            if (resultCode == Activity.RESULT_OK) {
                if (requestCode == FILE_CREATE_REQUEST_CODE) {
                    // The return inside let leaves handleActivityResult itself, so no later branch
                    // runs.
                    resultData?.data?.let {
                        writeFileContent(activity, it, str)
                        return ""
                    }
                }
                else if (requestCode == FILE_SAVE_REQUEST_CODE) {
                    resultData?.data?.let {
                        writeFileContent(activity, it, str)
                        return ""
                    }
                }
                else if (requestCode == FILE_OPEN_REQUEST_CODE && resultData != null) {
                    resultData?.data?.let {
                        return readFileContent(activity, it)
                    }
                }
            }
        } catch (e: IOException) {
            return ""
        }
        return ""
    }
}
