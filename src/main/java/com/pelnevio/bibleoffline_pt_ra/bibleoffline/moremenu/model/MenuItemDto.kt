/*
 * Holds one menu row's icon, texts and icon mode; progressDown starts at -1, so a new row shows no
 * progress bar.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.moremenu.model

/**
 * One entry of the profile / "more" menu. imageInt is a drawable id (-1 when none); colorIcon -1
 * marks a header row, -2 keeps the icon's colours, 0 and 1 tint it. progressDown below 0 hides
 * the entry's progress bar.
 */
class MenuItemDto(val imageInt: Int?, val titleLabel: String?, val description: String?, val colorIcon: Int) {
    var progressDown: Int = -1
}
