/*
 * Single-property contract that lets callers reach an implementer's container view.
 */
package app.ui

import android.view.View

/** Something that holds a container view (BackdropAnimListener kind 0 redraws its parent). */
interface ContainerOwner {
    val container: View
}
