package com.zalbezo.gp.config

/**
 * 活动开关，参数顺序与 ServiceModelImpl 构造时一致
 */
data class ActiveInfoConfig(
    val isShowFbButton: Boolean,
    val isShowMorePay: Boolean,
    val isShowFbEffect: Boolean,
    val isShowEvalButton: Boolean,
    val isShowBbs: Boolean,
    val isShowFbGroup: Boolean,
    val isShowCashBack: Boolean,
    val isShowCustomerService: Boolean,
    val isShowBindPhone: Boolean,
    val isShowDeleteAccount: Boolean,
    val isShowOfflineActivity: Boolean,
    val isShowFreePurchase: Boolean
)
