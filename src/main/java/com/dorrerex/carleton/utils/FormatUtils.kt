/*
 * Formats a nullable amount as a dollar string with thousands grouping and two decimals.
 */
package com.dorrerex.carleton.utils

import java.text.DecimalFormat

object FormatUtils {

    @JvmStatic
    fun getMoneyFormat(amount: Double?): String{
        if (amount == null) return ""
        // For example, 1234.5 becomes "$1,234.50".
        val format = DecimalFormat("$#,##0.00")

        return format.format(amount)
    }

}
