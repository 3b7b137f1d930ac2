package net.quaritor.snap.module.ixlavex.barcodescanner

import config.BarcodeScannerConfiguration

/** The side that started a scan: it hides its own (JS) loader and is handed the scan's result. */
interface IHandleScannerLoader {
    fun hideLoader()

    fun onScannedResult(configuration: BarcodeScannerConfiguration)
}
