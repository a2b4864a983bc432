// Stand-in for Cobblemon's Priority: order in which event subscribers run (HIGHEST first).
package com.cobblemon.mod.common.api

enum class Priority {
    HIGHEST,
    HIGH,
    NORMAL,
    LOW,
    LOWEST,
}
