package app.dispatch

import okhttp3.CertificatePinner

/** The certificate pinner of the app's OkHttp clients. No pins are known for any host, so none is pinned. */
object CertificatePinnerFactory {
    @JvmStatic
    fun create(): CertificatePinner = CertificatePinner.DEFAULT
}
