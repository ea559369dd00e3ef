/*
 * Footer for paged lists. It shows a 24 dp spinner while isLoading is true, and otherwise a 加载更多
 * text button. onClick's return value is discarded, so callers can pass lambdas that return a Job
 * or any other value.
 */
package com.example.mycompose.ammusic

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** 列表底部的“加载更多”，加载中显示进度圈。 */
@Composable
fun LoadMoreButton(isLoading: Boolean, onClick: () -> Any?) {
    Box(modifier = Modifier.fillMaxWidth().padding(16.dp), contentAlignment = Alignment.Center) {
        if (isLoading) CircularProgressIndicator(modifier = Modifier.size(24.dp), strokeWidth = 2.dp)
        else TextButton(onClick = { onClick() }) { Text("加载更多") }
    }
}
