// Stand-in for the host IDE's colour conversion of the protocol model: only the members this code calls.
package com.jetbrains.rd.platform.colors

import com.jetbrains.rd.ide.model.ColorModel
import java.awt.Color

fun ColorModel.toColor(): Color = Color(rgb)
