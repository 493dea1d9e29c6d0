package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.model

/** The apostolica/<uid> node as read back: platform (tipo), active flag and expiry date in ms. */
class UserApostolicaIOS(var tipo: String? = null, var ativado: Boolean = false, var expirationDateMs: Long = 0)
