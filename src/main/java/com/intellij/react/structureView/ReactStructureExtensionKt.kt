/*
 * Holds the ordered list of React structure-view node providers that ReactStructureExtension
 * searches for each element. Each provider both decides whether it accepts an element and builds
 * that element's nodes.
 */
@file:JvmName("ReactStructureExtensionKt")

package com.intellij.react.structureView

import com.intellij.lang.javascript.structureView.JSFrameworkSpecificNodeProvider
import com.intellij.react.structureView.childrenProvider.ArrayNodeProvider
import com.intellij.react.structureView.childrenProvider.HookNodeProvider
import com.intellij.react.structureView.childrenProvider.IfStatementNodeProvider
import com.intellij.react.structureView.childrenProvider.JSXAttributeNodeProvider
import com.intellij.react.structureView.childrenProvider.JSXTagNodeProvider
import com.intellij.react.structureView.childrenProvider.MapNodeProvider
import com.intellij.react.structureView.childrenProvider.ReactComponentNodeProvider
import com.intellij.react.structureView.childrenProvider.ReferenceNodeProvider
import com.intellij.react.structureView.childrenProvider.ShortCircuitNodeProvider
import com.intellij.react.structureView.childrenProvider.SwitchNodeProvider
import com.intellij.react.structureView.childrenProvider.TernaryNodeProvider
import com.intellij.react.structureView.childrenProvider.VariableNodeProvider

/**
 * Order matters: findNodeProvider returns the first provider whose accept is true. An element
 * accepted by more than one provider gets the node of the earlier entry, so moving an entry can
 * change how an element is shown.
 */
internal val nodeProviders: List<JSFrameworkSpecificNodeProvider> = listOf(
    ReactComponentNodeProvider,
    HookNodeProvider,
    JSXTagNodeProvider,
    JSXAttributeNodeProvider,
    IfStatementNodeProvider,
    ShortCircuitNodeProvider,
    SwitchNodeProvider,
    TernaryNodeProvider,
    ArrayNodeProvider,
    VariableNodeProvider,
    ReferenceNodeProvider,
    MapNodeProvider,
)
