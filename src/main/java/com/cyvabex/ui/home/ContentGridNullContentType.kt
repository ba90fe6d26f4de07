/*
 * Content-type function that ignores its argument and always returns null.
 */
package com.cyvabex.ui.home

    object ContentGridNullContentType : (Any?) -> Nothing? {
        override fun invoke(item: Any?): Nothing? {
            return null
        }
    }
