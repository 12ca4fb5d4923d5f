/*
 * Renders the body of a human-approval prompt for one swarm task. It shows a header naming the
 * assigned agent, then the task's prompt text or a fixed fallback, then an optional shortened
 * preview of the draft JSON, and finally the Reject and Approve buttons. It holds no state of its
 * own, and all it reports back is the task id, through whichever callback the user taps.
 */
package com.welvolin.app.presentation.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.welvolin.app.core.theme.backgroundDark
import com.welvolin.app.core.theme.electricCyan
import com.welvolin.app.core.theme.lavenderAccent
import com.welvolin.app.core.theme.softWhite
import com.welvolin.app.core.theme.statusError
import com.welvolin.app.core.theme.surfaceVariantDark
import com.welvolin.app.domain.models.SwarmTaskItem

/**
 * Stateless composable. It reads only the fields of task, and its callers own any follow-up, such
 * as closing the dialog or updating the task.
 */
@Composable
fun ApprovalDialogContent(
    task: SwarmTaskItem,
    onReject: (String) -> Unit,
    onApprove: (String) -> Unit
) {
    Column(
        modifier = Modifier.padding(24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("🛡️", fontSize = 24.sp)
            Spacer(Modifier.width(12.dp))
            Column {
                Text(
                    "Human Approval Required",
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold,
                    color = softWhite
                )
                Text(
                    "Agent: ${task.assignedAgent}",
                    style = MaterialTheme.typography.labelSmall,
                    color = lavenderAccent
                )
            }
        }
        
        Spacer(Modifier.height(16.dp))
        
        // Only a null prompt falls back to the generic warning. An empty or blank prompt string is
        // shown as it is, which leaves an empty line.
        Text(
            task.approvalPrompt ?: "This action modifies device state or publishes external data.",
            style = MaterialTheme.typography.bodyLarge,
            color = softWhite
        )
        
        // The draft box and its spacer appear only when draftJson holds some non-whitespace text.
        // The null check also lets the lines below read draftJson without safe calls.
        if (!task.draftJson.isNullOrBlank()) {
            Spacer(Modifier.height(12.dp))
            Surface(
                modifier = Modifier.fillMaxWidth(),
                color = surfaceVariantDark,
                shape = RoundedCornerShape(10.dp)
            ) {
                Column(modifier = Modifier.padding(16.dp)) {
                    Text(
                        "Draft Details:",
                        style = MaterialTheme.typography.labelSmall,
                        color = lavenderAccent
                    )
                    Spacer(Modifier.height(4.dp))
                    // The preview is capped at 300 UTF-16 chars, with "..." added only when text
                    // was cut. For example, a 450-char draft shows its first 300 chars plus "..."
                    // (303 in all), while a draft of exactly 300 chars is shown unchanged.
                    Text(
                        task.draftJson.take(300).let { if (task.draftJson.length > 300) "$it..." else it },
                        style = MaterialTheme.typography.bodySmall,
                        color = softWhite
                    )
                }
            }
        }
        
        Spacer(Modifier.height(24.dp))
        
        // Arrangement.End pushes both buttons to the right edge, with Reject placed to the left of
        // Approve.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top
        ) {
            // Tapping Reject hands the task id to onReject.
            OutlinedButton(
                onClick = { onReject(task.taskId) },
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.outlinedButtonColors(
                    contentColor = statusError
                )
            ) {
                Text("Reject", fontWeight = FontWeight.Bold)
            }
            
            Spacer(Modifier.width(12.dp))
            
            // Tapping Approve hands the same task id to onApprove. The button's filled cyan
            // container marks it as the primary action, set against the outlined Reject button.
            Button(
                onClick = { onApprove(task.taskId) },
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = electricCyan,
                    contentColor = backgroundDark
                )
            ) {
                Text("Approve Execution", fontWeight = FontWeight.Bold)
            }
        }
    }
}
