package android.core

/** Language of an exam-mode key set ([LanguageRegistry], [FieldSpec]); saved with the exam licence. */
enum class Descriptor {
    PORTUGUESE
}
