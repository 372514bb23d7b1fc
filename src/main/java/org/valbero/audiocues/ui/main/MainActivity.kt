package org.valbero.audiocues.ui.main

// ControlBarFragment tag
const val CONTROL_PANEL_FRAGMENT_TAG = "ControlBarFragment"
