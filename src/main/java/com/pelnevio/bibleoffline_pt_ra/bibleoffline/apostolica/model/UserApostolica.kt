package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.model

/**
 * An Apostolica subscription bought on Android, as written to apostolica/<uid>. tipo is the
 * platform and ativado whether it is active, the names UserApostolicaIOS reads back.
 */
class UserApostolica(
    val orderId: String?,
    val packageName: String?,
    val productId: String?,
    val purchaseTime: Long,
    val purchaseState: Int,
    val purchaseToken: String?,
    val autoRenewing: Boolean,
    val tipo: String?,
    val ativado: Boolean,
    val token: String?
)
