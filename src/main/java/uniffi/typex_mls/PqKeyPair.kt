/*
 * Holds a public and a private key as raw byte arrays.
 */
package uniffi.typex_mls

data class PqKeyPair (
    var publicKey: ByteArray
    , 
    var privateKey: ByteArray
    ) {
    
    companion object
    
}
