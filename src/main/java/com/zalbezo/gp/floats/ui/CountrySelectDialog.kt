package com.zalbezo.gp.floats.ui

import android.app.Activity
import android.app.AlertDialog
import com.zalbezo.eyousdklib.R

/**
 * Shows at once the country list (string-array float_country_list, "code,name" entries) and hands
 * the chosen code and name to onSelect.
 */
class CountrySelectDialog(activity: Activity, onSelect: (code: String, name: String) -> Unit) {
    init {
        val countries = activity.resources.getStringArray(R.array.float_country_list).map { it.split(",", limit = 2) }
        AlertDialog.Builder(activity)
            .setTitle(R.string.country_select_text)
            .setItems(countries.map { "+${it[0]} ${it[1]}" }.toTypedArray()) { _, which ->
                onSelect(countries[which][0], countries[which][1])
            }
            .show()
    }
}
