package com.drateza.app.ui

/** Content type function for recent lyrics items */
internal val NullContentType: (Any?) -> Any? = { null }
