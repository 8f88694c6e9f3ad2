// Stand-in for the host IDE's template implementation: only the members this code calls.
package com.intellij.codeInsight.template.impl

import com.intellij.codeInsight.template.Template

class TemplateImpl(key: String, group: String) : Template(key, group, "", emptyMap())
