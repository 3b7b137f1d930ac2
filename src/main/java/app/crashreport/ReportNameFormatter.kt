package app.crashreport

/** Fills report name templates. */
object ReportNameFormatter {

    /** Replaces each placeholder of the template with its value. */
    fun fillTemplate(template: String, variables: Map<String, String>): String =
        variables.entries.fold(template) { text, (placeholder, value) -> text.replace(placeholder, value) }

    /** Replaces the characters a file name cannot hold with '_'. */
    fun normalize(name: String): String = name.replace(Regex("[^A-Za-z0-9._-]"), "_")
}
