package ir.dorravo.internal

internal class MetrixMoshi
