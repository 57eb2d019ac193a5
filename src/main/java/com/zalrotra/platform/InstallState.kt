package com.zalrotra.platform

/** The progress of an on-demand module's download, as [OnDemandModulesManager.installModules] reports it. */
sealed class InstallState {
    class Downloading(val progress: Int) : InstallState()
    object Failed : InstallState()
    class Downloaded(val modules: List<String>) : InstallState()
}
