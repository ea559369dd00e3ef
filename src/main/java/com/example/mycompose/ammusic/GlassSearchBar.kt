/*
 * Single-line rounded search field that is fully controlled by its caller. The text always comes
 * from query, and every edit goes back through onQueryChange. A search starts either from the
 * keyboard's search action or from the trailing button, both of which call onSearch. loading only
 * switches what the trailing slot shows.
 */
package com.example.mycompose.ammusic

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Clear
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp

/** 搜索栏：回车或搜索按钮触发 onSearch，搜索中显示进度圈。 */
@Composable
fun GlassSearchBar(query: String, onQueryChange: (String) -> Unit, onSearch: () -> Unit, loading: Boolean) {
    // The clear button appears only while query is non-empty, and it clears the field by sending
    // "" to onQueryChange. While loading is true, a spinner replaces the search button. The
    // keyboard's search action is not tied to loading.
    OutlinedTextField(
        value = query,
        onValueChange = onQueryChange,
        modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp),
        placeholder = { Text("搜索歌曲、歌手") },
        singleLine = true,
        shape = RoundedCornerShape(24.dp),
        leadingIcon = {
            if (query.isNotEmpty()) IconButton(onClick = { onQueryChange("") }) { Icon(Icons.Rounded.Clear, "清除") }
        },
        trailingIcon = {
            if (loading) CircularProgressIndicator(modifier = Modifier.size(22.dp), strokeWidth = 2.dp, color = MaterialTheme.colorScheme.primary)
            else IconButton(onClick = onSearch) { Icon(Icons.Rounded.Search, "搜索") }
        },
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
        keyboardActions = KeyboardActions(onSearch = { onSearch() })
    )
}
