package android.core

class MarkerStub
