package android.core

/** Edition and form of the app that the app descriptor ([ConstantDescriptor], also reached as AppState) names. */
enum class Mode2 {
    DEFAULT,
    HTML,
    SIMPLE,
    STANDARD,
    LIMITED,
    BASIC,
    CENTERED,
    FULL,
    standard,
    SILENT,
    M,
    HiPER,
    IOS;
}
