package org.valbero.audiocues.model

/**
 * A store product as the billing service describes it.
 */
data class InAppProduct(
        var productId: String = "",
        var price: String = "",
        var title: String = "",
        var description: String = ""
)
