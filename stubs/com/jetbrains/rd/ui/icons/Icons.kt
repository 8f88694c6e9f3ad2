// Stand-in for the host IDE's icons of the protocol model: only the members this code calls. Icons draw nothing; the
// model's id is the icon's description.
package com.jetbrains.rd.ui.icons

import com.jetbrains.rd.ide.model.IconModel
import javax.swing.Icon
import javax.swing.ImageIcon

fun IconModel.fromModel(): Icon = ImageIcon().apply { description = id }
