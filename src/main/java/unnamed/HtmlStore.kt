@file:JvmName("HtmlStore")

package unnamed

/** The page source handed between the browser and the editor. */
@JvmField
var editHtml = ""

/** The element picked in inspect mode, edited on its own. */
@JvmField
var splitHtml = ""

/** The page with the picked CSS/JS files, or a file's text that replaces the editor's. */
lateinit var bindingHtml: String

/** The <style> and <script> nodes to put into the page. */
@JvmField
var bindingNodes: Array<String> = arrayOf()
