/*
 * Builds message keys from a field's descriptor followed by ".startDialog.title" or
 * ".startDialog.description", then resolves each key through StringFormatter.getMessage.
 */
package android.core

class StartDialogTexts {
    fun getStartDialogTitle(spec: FieldSpec): String? {
        val builder: StringBuilder = StringBuilder()
        builder.append("")
        builder.append(spec.getDescriptor())
        builder.append(".startDialog.title")
        return StringFormatter.getMessage(builder.toString())
    }

    fun getStartDialogDescription(spec: FieldSpec): String? {
        val builder: StringBuilder = StringBuilder()
        builder.append("")
        builder.append(spec.getDescriptor())
        builder.append(".startDialog.description")
        return StringFormatter.getMessage(builder.toString())
    }
}
