package com.welvolin.app.presentation.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.welvolin.app.core.theme.backgroundDark
import com.welvolin.app.core.theme.dimGray
import com.welvolin.app.core.theme.electricCyan
import com.welvolin.app.core.theme.lavenderAccent
import com.welvolin.app.core.theme.softWhite
import com.welvolin.app.core.theme.surfaceCard
import com.welvolin.app.core.theme.surfaceVariantDark
import com.welvolin.app.presentation.viewmodel.SwarmViewModel

/** The stored conversation, oldest first, each message with its role and the reply's emotion. */
@Composable
fun ConversationHistoryScreen(viewModel: SwarmViewModel, modifier: Modifier = Modifier) {
    val conversations by viewModel.conversations.collectAsState(initial = emptyList())

    Column(
        modifier = modifier
            .fillMaxSize()
            .background(backgroundDark)
            .padding(16.dp)
    ) {
        Text(
            text = "Conversation History",
            style = MaterialTheme.typography.headlineMedium,
            color = softWhite,
            fontWeight = FontWeight.Bold
        )
        Text(
            text = "Every message exchanged with the companion, kept on this device.",
            style = MaterialTheme.typography.bodyMedium,
            color = dimGray
        )

        Spacer(modifier = Modifier.height(16.dp))

        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            items(conversations, key = { it.id }) { message ->
                val fromUser = message.role == "user"
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(12.dp),
                    color = if (fromUser) surfaceVariantDark else surfaceCard
                ) {
                    Column(modifier = Modifier.padding(12.dp)) {
                        Text(
                            text = listOfNotNull(message.role, message.agentRole, message.emotion).joinToString(" · "),
                            style = MaterialTheme.typography.labelSmall,
                            color = if (fromUser) electricCyan else lavenderAccent
                        )
                        Text(text = message.content, style = MaterialTheme.typography.bodyMedium, color = softWhite)
                    }
                }
            }
        }
    }
}
