/*
 * Checks an RSA signature over a string using a Base64-encoded X.509 public key. Empty input, an
 * unparsable key, malformed Base64 or any verification error all give false rather than an
 * exception.
 */
package app.billing

import android.text.TextUtils
import android.util.Base64
import java.security.GeneralSecurityException
import java.security.KeyFactory
import java.security.Signature
import java.security.spec.X509EncodedKeySpec

object SignatureVerifier {
    private const val BASE_64_ENCODED_PUBLIC_KEY = ""

    fun getPublicKey(): String = BASE_64_ENCODED_PUBLIC_KEY

    fun verify(base64PublicKey: String, signedData: String, signature: String): Boolean {
        // Any empty argument returns false before the key is parsed, so callers cannot tell this
        // case apart from a signature that does not match.
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            return false
        }
        return try {
            val publicKey = KeyFactory.getInstance("RSA")
                .generatePublic(X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)))
            Signature.getInstance("SHA1withRSA").run {
                initVerify(publicKey)
                // Kotlin's toByteArray defaults to UTF-8, so the signer must have signed the UTF-8
                // bytes of the same string.
                update(signedData.toByteArray())
                verify(Base64.decode(signature, Base64.DEFAULT))
            }
        } catch (e: GeneralSecurityException) {
            false
        } catch (e: IllegalArgumentException) {
            false
        }
    }
}
