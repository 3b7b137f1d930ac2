package config

/** The settings sent with a scan request, as JSON; the scanner app's defaults apply to all of them. */
class BarcodeScannerSettings
