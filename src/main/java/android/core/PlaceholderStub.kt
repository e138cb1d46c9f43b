package android.core

class PlaceholderStub
