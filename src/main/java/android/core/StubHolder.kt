package android.core

class StubHolder
