/*
 * Shows a searchable list of text memory records kept in local Compose state and lets the user
 * delete one by tapping it. The search field writes to searchQuery, and each recomposition
 * rebuilds the filtered list from the state list. Changing the query or removing an entry
 * therefore redraws the LazyColumn without any other call.
 */
package com.welvolin.app.presentation.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.welvolin.app.core.theme.backgroundDark
import com.welvolin.app.core.theme.dimGray
import com.welvolin.app.core.theme.electricCyan
import com.welvolin.app.core.theme.softWhite
import com.welvolin.app.presentation.viewmodel.SwarmViewModel

@Composable
fun MemoryManagementScreen(viewModel: SwarmViewModel, modifier: Modifier = Modifier) {
    // remember keeps the query across recompositions, but it resets when the screen leaves
    // composition.
    var searchQuery by remember { mutableStateOf("") }

    // remember returns the same list instance on every recomposition, so deletions last while the
    // screen stays composed.
    val mockMemories = remember {
        // A snapshot state list makes remove observable, so deleting an entry triggers
        // recomposition.
        mutableStateListOf(
            "User prefers concise code implementations in Kotlin",
            "Active project: Open-source multi-agent Android framework",
            "Research notes: GLTF binary specifications and animation state machines",
            "Favorite visual theme: Cyber dark matte with lavender accents"
        )
    }

    Column(
        modifier = modifier
            .fillMaxSize()
            .background(backgroundDark)
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = "Memory & Knowledge System",
            style = MaterialTheme.typography.headlineMedium,
            color = softWhite,
            fontWeight = FontWeight.Bold
        )
        Text(
            text = "Inspect and delete short-term, long-term, and shared knowledge records.",
            style = MaterialTheme.typography.bodyMedium,
            color = dimGray
        )

        Spacer(modifier = Modifier.height(16.dp))

        // Every edit is written back to searchQuery, which drives the filtering below.
        OutlinedTextField(
            value = searchQuery,
            onValueChange = { searchQuery = it },
            modifier = Modifier.fillMaxWidth(),
            placeholder = { Text(text = "Search knowledge base...", color = dimGray) },
            colors = OutlinedTextFieldDefaults.colors(
                focusedTextColor = softWhite,
                unfocusedTextColor = softWhite,
                focusedBorderColor = electricCyan,
                unfocusedBorderColor = dimGray
            )
        )

        Spacer(modifier = Modifier.height(16.dp))

        // An empty or whitespace-only query shows the whole list. Otherwise a case-insensitive
        // substring match is used, so "kotlin" matches the first entry. filter builds a new plain
        // list on each recomposition.
        val filtered = if (searchQuery.isBlank()) mockMemories else mockMemories.filter { it.contains(searchQuery, ignoreCase = true) }

        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // Tapping removes by value from the full list, not by position in the filtered list.
            // remove deletes only the first equal string, so duplicate entries each need a
            // separate tap.
            items(filtered) { mem ->
                Text(text = "\u2022 $mem", color = softWhite, modifier = Modifier.clickable { mockMemories.remove(mem) })
            }
        }
    }
}
