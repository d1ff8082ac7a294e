/*
 * Response that adds a TLS signature string to the base response fields, reading and writing it
 * under the JSON key tlsSignature.
 */
package com.belvilor.aclive.im

import com.belvilor.base.json.BaseResponse
import org.json.JSONObject

/**
 * tls签名响应对象
 */
class TlsSignatureRequest : BaseResponse() {

    /**
     * Tls签名
     */
    var tlsSignature: String? = null

    override fun toJson(): JSONObject {
        return super.toJson().also { j -> j.putOpt("tlsSignature", tlsSignature) }
    }

    override fun fromJson(jsonObj: JSONObject?) {
        super.fromJson(jsonObj)
        // If the key is missing, optString keeps the current value; if jsonObj is null, the field
        // becomes null.
        tlsSignature = jsonObj?.optString("tlsSignature", tlsSignature)
    }

}
