/*
 * Holds one shared instance of each app service, built on first access from the given Context and
 * reused afterward; default lazy is synchronized, so concurrent first reads create a single
 * instance.
 */
package com.welvolin.app.core.di

import android.content.Context
import com.welvolin.app.core.database.SwarmDatabase
import com.welvolin.app.core.network.SwarmApiClient
import com.welvolin.app.core.network.SwarmWebSocketClient
import com.welvolin.app.device.DeviceIntegrationManager
import com.welvolin.app.security.SecurityManager
import com.welvolin.app.voice.VoiceInteractionManager

class AppContainer(context: Context) {
    /**
     * The database comes from SwarmDatabase.getDatabase rather than a constructor, so its instance
     * rules live there.
     */
    val database: SwarmDatabase by lazy { SwarmDatabase.getDatabase(context) }
    val apiClient: SwarmApiClient by lazy { SwarmApiClient() }
    val webSocketClient: SwarmWebSocketClient by lazy { SwarmWebSocketClient() }
    val voiceManager: VoiceInteractionManager by lazy { VoiceInteractionManager(context) }
    val deviceManager: DeviceIntegrationManager by lazy { DeviceIntegrationManager(context) }
    val securityManager: SecurityManager by lazy { SecurityManager(context) }
}
