/*
 * Three subscription kinds; declaration order fixes each constant's ordinal.
 */
package com.jaltevik.children_police.utils

enum class SubscriptionType {
    MONTHLY,
    YEARLY,
    REMOVE_ADS,
}
