package config

import status.BarcodeScannerStatus

/**
 * One barcode scan: the socket (the scanner app's package) that is asked, and what came back
 * from it or from the timeout, cancellation and failure paths.
 */
class BarcodeScannerConfiguration(val socketName: String) {
    var status: BarcodeScannerStatus? = null
    var scannedValue: String? = null
    var errorMessage: String? = null
    var barcodeFormat: String? = null
}
