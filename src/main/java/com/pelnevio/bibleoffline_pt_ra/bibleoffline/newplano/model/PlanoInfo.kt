package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.model

/** Firestore document of a plan: infoplano maps a language to the plan's information URL. */
class PlanoInfo(var infoplano: HashMap<String, Any>? = null)
