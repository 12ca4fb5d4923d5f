package com.welvolin.app.device

import android.content.Context

/** The device's integration point for the swarm's DeviceAgent; nothing on the app side calls it yet. */
class DeviceIntegrationManager(private val context: Context)
