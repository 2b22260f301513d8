/*
 * Stores the product list from a response via the database helper; throws if data or list is
 * missing.
 */
package com.app.farmneed.activity

import com.app.farmneed.FARMNEED
import com.app.farmneed.datatypes.CommonResponse

internal object ProductListSaver : (CommonResponse) -> Unit {
    override fun invoke(it: CommonResponse) {
        FARMNEED.instance.dbHelper.addProduct(it.data!!.productlist!!)
    }
}
