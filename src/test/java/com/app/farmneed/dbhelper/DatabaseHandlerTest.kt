/*
 * Checks the app's database helper, taken from the application singleton, on the signed-in user,
 * crops and products. Each test expects the tables it uses to start empty, because
 * viewEmployee().single() and the list comparisons count every stored row.
 */
package com.app.farmneed.dbhelper

import com.app.farmneed.AppTest
import com.app.farmneed.FARMNEED
import com.app.farmneed.datatypes.CropListDataType
import com.app.farmneed.datatypes.EmpModelClass
import com.app.farmneed.datatypes.ProductList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.LinkedList

class DatabaseHandlerTest : AppTest() {
    private val db get() = FARMNEED.getInstance().dbHelper

    @Test
    fun storesTheSignedInUserAndReadsItsTokenBack() {
        val emp = EmpModelClass()
        emp.userId = 7
        emp.userName = "Asha"
        emp.userlang = "1"
        emp.accesstoken = "tok-7"
        // addEmployee is expected to return 7, the userId given, as the new row's id.
        assertEquals(7L, db.addEmployee(emp))
        db.updateLanguage("7", "3")

        val stored = db.viewEmployee().single()
        assertEquals("Asha", stored.userName)
        assertEquals("3", stored.userlang)
        assertEquals("tok-7", db.getaccessRoken("7"))
        // An unknown user id gives an empty string rather than null.
        assertEquals("", db.getaccessRoken("8"))
    }

    @Test
    fun storesCropsAndLooksOneUp() {
        db.addCrop(LinkedList(listOf(crop("3", "Wheat", "w.png"), crop("5", "Rice", "r.png"))))

        assertEquals(listOf("Wheat", "Rice"), db.viewCrop().map { it.crp_name })
        assertEquals("r.png", db.viewSingleCropdata("5").crp_img)
        // An unknown crop id gives a crop with an empty name rather than null.
        assertEquals("", db.viewSingleCropdata("9").crp_name)
    }

    @Test
    fun filtersProductsByCategoryAndCompanyAndRefusesUnknownColumns() {
        db.addProduct(LinkedList(listOf(
            product("Neem oil", "Organic", "GreenCo"),
            product("Urea", "Fertilizer", "AgriOne"),
            product("Compost", "Organic", "AgriOne"))))

        assertEquals(listOf("Neem oil", "Compost"), db.filterProduct("type_category", "Organic").map { it.product_name })
        assertEquals(listOf("Urea", "Compost"), db.filterProduct("agri_input_company", "AgriOne").map { it.product_name })
        // A column argument that carries SQL text is expected to match nothing instead of widening
        // the query.
        assertTrue(db.filterProduct("product_name = 'Urea' OR 1", "x").isEmpty())
    }

    private fun crop(id: String, name: String, img: String) =
        CropListDataType().apply { crp_id = id; crp_name = name; crp_img = img }

    private fun product(name: String, category: String, company: String) =
        ProductList().apply { product_name = name; type_category = category; agri_input_company = company }
}
