/*
 * Builds one list item with two sections: a flow of hot-search tags, then a grid of genre tiles.
 * Both sections send their taps into the same executeSearch callback. The genre grid is a column
 * of rows with two weighted tiles each. Each tile is tinted with its own colour.
 */
package com.example.mycompose.ammusic

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/** 热门搜索标签 + 流派分类网格（列表中的单个 item）。 */
internal class SearchAndGenreItem(
    private val executeSearch: (String) -> Unit
) : @Composable (LazyItemScope) -> Unit {
    /**
     * The LazyItemScope argument is not read; content is emitted directly into the enclosing item.
     */
    @Composable
    override fun invoke(scope: LazyItemScope) {
        Text(
            text = "热门搜索",
            style = MaterialTheme.typography.titleMedium.copy(
                color = MaterialTheme.colorScheme.onSurface,
                fontWeight = FontWeight.Bold
            )
        )
        Spacer(Modifier.height(16.dp))
        // The tag content receives the same executeSearch callback, so tapping a tag and tapping a
        // genre lead to one search path.
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            content = SearchTagsContent(executeSearch)
        )

        Spacer(Modifier.height(32.dp))

        Text(
            text = "流派分类",
            style = MaterialTheme.typography.titleMedium.copy(
                color = MaterialTheme.colorScheme.onSurface,
                fontWeight = FontWeight.Bold
            )
        )
        Spacer(Modifier.height(16.dp))
        // Each label is a Chinese name, a space, then an English name. Its colour tints the tile
        // background at 15% alpha and the border at 30%.
        val genres = listOf(
            "流行 Pop" to Color(0xFFE91E63),
            "摇滚 Rock" to Color(0xFFFF9800),
            "电子 EDM" to Color(0xFF9C27B0),
            "民谣 Folk" to Color(0xFF4CAF50),
            "轻音乐 Chill" to Color(0xFF00BCD4),
            "说唱 Rap" to Color(0xFFF44336)
        )
        Column(
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // chunked(2) turns the six genres into three rows of two. weight(1f) then gives each
            // tile half the row width, less the 12dp gap.
            genres.chunked(2).forEach { rowGenres ->
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // The search term is the text before the first space, so tapping "流行 Pop"
                    // searches "流行". A label without a space would be searched in full.
                    rowGenres.forEach { (name, color) ->
                        Surface(
                            modifier = Modifier
                                .weight(1f)
                                .height(64.dp)
                                .clickable { executeSearch(name.split(" ")[0]) },
                            shape = RoundedCornerShape(12.dp),
                            color = color.copy(alpha = 0.15f),
                            border = BorderStroke(1.dp, color.copy(alpha = 0.3f))
                        ) {
                            GenreTileContent(color = color, name = name)
                        }
                    }
                    // A row holding a single tile gets a weighted spacer, so that tile stays
                    // half-width instead of stretching. With the current six genres this never
                    // happens.
                    if (rowGenres.size == 1) Spacer(Modifier.weight(1f))
                }
            }
        }
    }
}
