package android.core

class OptionsHolder2
