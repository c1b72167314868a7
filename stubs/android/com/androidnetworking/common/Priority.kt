// Stand-in for Fast Android Networking's request priority, written for this app because no package
// registry serves that library. Only the constant the app uses; requests run in arrival order.
package com.androidnetworking.common

enum class Priority {
    HIGH
}
