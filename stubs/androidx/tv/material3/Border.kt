// Stand-in for androidx.tv:tv-material (not served here): Border, the stroke a Card draws around
// itself while focused.
package androidx.tv.material3

import androidx.compose.foundation.BorderStroke
import androidx.compose.ui.graphics.Shape

/** [shape] null follows the shape of the component that draws the border. */
class Border(val border: BorderStroke, val shape: Shape? = null)
