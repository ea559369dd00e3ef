/*
 * Returns FlowRow content as a lambda, drawing one rounded, clickable chip for each fixed search
 * term. Each chip passes its own text to executeSearch. The function itself is not composable; the
 * lambda it returns is, and it must run inside a FlowRow's scope.
 */
package com.example.mycompose.ammusic

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** 热门搜索标签：点击即搜索该词。 */
fun SearchTagsContent(executeSearch: (String) -> Unit): @Composable FlowRowScope.() -> Unit = {
    listOf("周杰伦", "林俊杰", "陈奕迅", "邓紫棋", "五月天", "薛之谦").forEach { tag ->
        Surface(
            modifier = Modifier.clickable { executeSearch(tag) },
            shape = RoundedCornerShape(16.dp),
            color = MaterialTheme.colorScheme.secondaryContainer
        ) {
            Text(tag, modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp), color = MaterialTheme.colorScheme.onSecondaryContainer)
        }
    }
}
