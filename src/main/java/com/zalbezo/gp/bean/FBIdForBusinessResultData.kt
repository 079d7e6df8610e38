/*
 * Nests a list of items, each an id plus an app with its own id; the list and app default to
 * empty, not null.
 */
package com.zalbezo.gp.bean

/**
 * Graph ids_for_business 的结果：用户在各个应用下的 Facebook id
 */
data class FBIdForBusinessResultData(
    val data: List<FBIdForBusinessItem> = emptyList()
)

data class FBIdForBusinessItem(
    val id: String? = null,
    val app: FBIdForBusinessApp = FBIdForBusinessApp()
)

data class FBIdForBusinessApp(
    val id: String? = null
)
