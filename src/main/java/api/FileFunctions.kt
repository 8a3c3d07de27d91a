package api

/**
 * Top-level forms of FileUtils.readFile/writeFile and JsonUtilsKt.toJson for Kotlin callers.
 */
fun readFile(fileName: String): String = FileUtils.readFile(fileName)

fun writeFile(fileName: String, data: String) {
    FileUtils.writeFile(fileName, data)
}

fun Any.toJson(): String = JsonUtilsKt.toJson(this)
