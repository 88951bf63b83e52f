// Stand-in for the Print icon of androidx.compose.material:material-icons-extended, which no
// registry here serves: a plain placeholder shape (a filled printer body and its paper tray).
package androidx.compose.material.icons.filled

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.materialIcon
import androidx.compose.material.icons.materialPath
import androidx.compose.ui.graphics.vector.ImageVector

val Icons.Filled.Print: ImageVector by lazy {
    materialIcon(name = "Filled.Print") {
        materialPath {
            moveTo(3f, 8f)
            horizontalLineTo(21f)
            verticalLineTo(17f)
            horizontalLineTo(3f)
            close()
            moveTo(7f, 3f)
            horizontalLineTo(17f)
            verticalLineTo(7f)
            horizontalLineTo(7f)
            close()
        }
    }
}
