// Stand-in for the host IDE's protocol model accessors: only the members this code calls.
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.ide.model.Solution

val Solution.codeWithMeDebuggerModel: CodeWithMeDebuggerModel get() = getOrCreateExtension(CodeWithMeDebuggerModel::class.java)

val Solution.codeWithMeBreakpointsModel: CodeWithMeBreakpointsModel get() = getOrCreateExtension(CodeWithMeBreakpointsModel::class.java)

val IProtocol.remoteRegistryModel: RemoteRegistryModel get() = getOrCreateExtension(RemoteRegistryModel::class.java)
