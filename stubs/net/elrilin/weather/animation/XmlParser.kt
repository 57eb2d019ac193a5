package net.elrilin.weather.animation

import android.content.Context
import java.io.File
import javax.xml.parsers.DocumentBuilderFactory
import org.w3c.dom.Document
import org.w3c.dom.Element

/*
 * Stand-in for the animation library's XML reader (the library is not served): the members its
 * callers use, over the JDK's DOM parser.
 */

/**
 * Reads resource-style XML files that asset packs carry (`<resources><string-array name="...">
 * <item>...</item></string-array></resources>`).
 */
object XmlParser {

    /** The parsed file at [path] (".xml" is added when missing), or null when it cannot be read. */
    @JvmStatic
    fun loadDocument(context: Context, path: String): Document? = try {
        val file = File(if (path.endsWith(".xml")) path else "$path.xml")
        DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file)
    } catch (e: Exception) {
        null
    }

    /** The same as [loadDocument]. */
    @JvmStatic
    fun parseFile(context: Context, path: String): Document? = loadDocument(context, path)

    /** The same as [findArray]. */
    @JvmStatic
    fun getStringArray(name: String, document: Document): Array<String> = findArray(name, document)

    /** The items of the string array [name]; empty when the document has none of that name. */
    @JvmStatic
    fun findArray(name: String, document: Document): Array<String> {
        val arrays = document.getElementsByTagName("string-array")
        for (i in 0 until arrays.length) {
            val array = arrays.item(i) as Element
            if (array.getAttribute("name") != name) continue
            val items = array.getElementsByTagName("item")
            return Array(items.length) { items.item(it).textContent.trim() }
        }
        return emptyArray()
    }

    /** The text of the string [name]; null when the document has none of that name. */
    @JvmStatic
    fun findString(name: String, document: Document): String? {
        val strings = document.getElementsByTagName("string")
        for (i in 0 until strings.length) {
            val string = strings.item(i) as Element
            if (string.getAttribute("name") == name) return string.textContent.trim()
        }
        return null
    }
}
