/*
 * A Compose form that collects a role, display name, description and instructions, plus a
 * checkbox-chosen subset of tool names, and hands them to SwarmViewModel.createDynamicAgent. Each
 * text field keeps its value in remembered state, and the tool choice lives in a snapshot state
 * list that starts with "web_search" checked. When the button is pressed, it checks that role and
 * name are not blank, trims the text, copies the selection into a plain list, calls the view model
 * and then onAgentCreated, in that order. The fields are not cleared after submission, so the form
 * keeps its values.
 */
package com.welvolin.app.presentation.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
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

/**
 * The caller's modifier is applied to the outer column before the screen's own fill, background,
 * padding and scroll. onAgentCreated defaults to a no-op, so navigating away after a spawn is up
 * to the caller.
 */
@Composable
fun DynamicAgentStudioScreen(
    viewModel: SwarmViewModel,
    modifier: Modifier = Modifier,
    onAgentCreated: () -> Unit = {}
) {
    // These use remember rather than rememberSaveable, so typed text is lost when the activity is
    // recreated, for example on rotation.
    var role by remember { mutableStateOf("") }
    var name by remember { mutableStateOf("") }
    var description by remember { mutableStateOf("") }
    var instructions by remember { mutableStateOf("") }
    
    // This list is rebuilt on every recomposition and sets the order of the checkbox rows. The
    // same strings are sent unchanged to the view model.
    val availableTools = listOf("web_search", "fetch_url", "run_sandbox_code", "draft_email", "draft_post", "device_action")
    // A snapshot state list is used so that add and remove trigger recomposition, which keeps each
    // checkbox's checked state in sync with this list.
    val selectedTools = remember { mutableStateListOf("web_search") }

    // Padding comes before verticalScroll, so the 16dp inset stays fixed while the content inside
    // it scrolls.
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(backgroundDark)
            .padding(16.dp)
            .verticalScroll(rememberScrollState())
    ) {
        Text(
            text = "Dynamic Agent Studio",
            color = softWhite,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.headlineMedium
        )
        Text(
            text = "Spawn new specialized intelligences into the swarm with strict sandbox boundaries.",
            color = dimGray,
            style = MaterialTheme.typography.bodyMedium
        )

        Spacer(modifier = Modifier.height(20.dp))

        OutlinedTextField(
            value = role,
            onValueChange = { role = it },
            label = { Text("Role Identifier (e.g. price_tracker)") },
            modifier = Modifier.fillMaxWidth(),
            colors = OutlinedTextFieldDefaults.colors(
                focusedTextColor = softWhite,
                unfocusedTextColor = softWhite,
                focusedBorderColor = electricCyan,
                unfocusedBorderColor = dimGray
            )
        )

        Spacer(modifier = Modifier.height(12.dp))

        OutlinedTextField(
            value = name,
            onValueChange = { name = it },
            label = { Text("Display Name (e.g. GPU Price Oracle)") },
            modifier = Modifier.fillMaxWidth(),
            colors = OutlinedTextFieldDefaults.colors(
                focusedTextColor = softWhite,
                unfocusedTextColor = softWhite,
                focusedBorderColor = electricCyan,
                unfocusedBorderColor = dimGray
            )
        )

        Spacer(modifier = Modifier.height(12.dp))

        OutlinedTextField(
            value = description,
            onValueChange = { description = it },
            label = { Text("Short Mission Description") },
            modifier = Modifier.fillMaxWidth(),
            colors = OutlinedTextFieldDefaults.colors(
                focusedTextColor = softWhite,
                unfocusedTextColor = softWhite,
                focusedBorderColor = electricCyan,
                unfocusedBorderColor = dimGray
            )
        )

        Spacer(modifier = Modifier.height(12.dp))

        // minLines = 3 gives the prompt field room for multi-line text, and it grows as the user
        // types more.
        OutlinedTextField(
            value = instructions,
            onValueChange = { instructions = it },
            label = { Text("Role Instructions / System Prompt") },
            modifier = Modifier.fillMaxWidth(),
            minLines = 3,
            colors = OutlinedTextFieldDefaults.colors(
                focusedTextColor = softWhite,
                unfocusedTextColor = softWhite,
                focusedBorderColor = electricCyan,
                unfocusedBorderColor = dimGray
            )
        )

        Spacer(modifier = Modifier.height(20.dp))

        Text(
            text = "Permitted Tools Allowlist",
            color = softWhite,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.titleMedium
        )
        Spacer(modifier = Modifier.height(8.dp))

        // Each tool gets one row, and the checkbox is the only way to change the selection.
        for (tool in availableTools) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The checked state comes only from membership in selectedTools, so there is no
                // separate boolean to keep in step.
                Checkbox(
                    checked = selectedTools.contains(tool),
                    onCheckedChange = { checked ->
                        if (checked) {
                            // This branch runs only when an unchecked box is ticked, so the tool
                            // is not already in the list and no duplicate is added.
                            selectedTools.add(tool)
                        } else {
                            // remove drops the single matching entry, which unchecks the box on
                            // the next recomposition.
                            selectedTools.remove(tool)
                        }
                    },
                    colors = CheckboxDefaults.colors(
                        checkedColor = electricCyan,
                        checkmarkColor = backgroundDark
                    )
                )
                Text(
                    text = tool,
                    color = softWhite,
                    style = MaterialTheme.typography.bodyLarge
                )
            }
        }

        Spacer(modifier = Modifier.height(24.dp))

        // A blank role or name makes the click do nothing, and no error is shown. Description,
        // instructions and the tool list may all be empty. A role of "  price_tracker " passes the
        // check and is sent as "price_tracker".
        Button(
            onClick = {
                if (role.isNotBlank() && name.isNotBlank()) {
                    // toList copies the selection, so later checkbox changes do not alter the list
                    // the view model received. Fields are trimmed here, but the blank check above
                    // runs on the untrimmed values.
                    viewModel.createDynamicAgent(
                        role = role.trim(),
                        name = name.trim(),
                        desc = description.trim(),
                        instructions = instructions.trim(),
                        tools = selectedTools.toList()
                    )
                    // This runs right after createDynamicAgent returns, and only when the check
                    // above passed.
                    onAgentCreated()
                }
            },
            modifier = Modifier
                .fillMaxWidth()
                .height(50.dp),
            shape = RoundedCornerShape(14.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = electricCyan,
                contentColor = backgroundDark
            )
        ) {
            Text("Spawn Intelligence", fontWeight = FontWeight.Bold)
        }
    }
}
