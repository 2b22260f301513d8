/*
 * Keeps local copies of a user profile, a weather forecast, a crop list and a product list in four
 * SQLite tables, using Android's SQLiteOpenHelper. Writers take the app's data-type objects or
 * lists and put each field into ContentValues under a column-name constant. Readers run SELECT *
 * and copy columns back into new objects, mostly by column name but in places by column position.
 * Each method that inserts, updates or deletes closes the database handle afterwards, while read
 * methods close only their cursor. The companion constants are shared by onCreate, the writers and
 * the readers, so a column must be renamed in one place only.
 */
package com.app.farmneed.dbhelper

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log
import com.app.farmneed.datatypes.CropListDataType
import com.app.farmneed.datatypes.EmpModelClass
import com.app.farmneed.datatypes.ProductList
import com.app.farmneed.datatypes.WeatherDataType
import com.google.gson.Gson
import java.util.LinkedList

/**
 * Opens or creates the database file named by DATABASE_NAME; SQLiteOpenHelper calls onCreate the
 * first time and onUpgrade when DATABASE_VERSION is higher than the version stored in the file.
 */
class DatabaseHandler(context: Context) :
    SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    /**
     * Table and column names, used both as SQL identifiers in the CREATE TABLE strings and as
     * ContentValues and Cursor keys, so onCreate, the writers and the readers stay in step.
     */
    companion object {
        /**
         * Raising this number makes SQLiteOpenHelper run onUpgrade on existing installs, which
         * drops every table, so any schema change here also wipes stored rows.
         */
        private val DATABASE_VERSION = 1
        private val DATABASE_NAME = "EmployeeDatabase"
        /**
         * Holds the profile fields carried by EmpModelClass, one row per userId.
         */
        private val TABLE_CONTACTS = "EmployeeTable"
        private val TABLE_WEATHER = "TABLE_WEATHER"
        private val TABLE_CROP = "TABLE_CROP"
        private val TABLE_PRODUCT = "TABLE_PRODUCT"
        /**
         * Columns of the profile table that readers and writers name through the KEY_ constants.
         */
        private val KEY_NAME = "name"
        private val KEY_ID = "id"
        private val KEY_LANGUAGE = "language"
        private val KEY_ACCESSTOKEN = "accesstoken"
        private val KEY_EMAIL = "email"
        private val KEY_USERIMAGE = "userimage"

        /**
         * Further profile columns, all stored as TEXT; updateuser can write any of them by passing
         * the column name as a string.
         */
        private val stp_crop = "stp_crop"
        private val stp_service = "stp_service"
        private val loc_id = "loc_id"
        private val forecast_id = "forecast_id"
        private val loc_name = "loc_name"
        private val plt_id = "plt_id"
        private val plt_loctn_id = "plt_loctn_id"
        private val plt_service_type = "plt_service_type"
        private val plt_crop_id = "plt_crop_id"

        /**
         * Weather columns; every value, including temperatures and humidity, is stored and read
         * back as text.
         */
        private val weekday = "weekday"
        private val day_sequence = "day_sequence"
        private val day_of_week = "day_of_week"
        private val date = "date"
        private val high_temp = "high_temp"
        private val low_temp = "low_temp"
        private val description = "description"
        private val wind_speed = "wind_speed"
        private val wind_dir = "wind_dir"
        private val max_humidity = "max_humidity"
        private val min_humidity = "min_humidity"
        private val humidity = "humidity"
        private val rainfall = "rainfall"
        private val precip_prob = "precip_prob"
        private val icon = "icon"
        private val max_soil_moisture = "max_soil_moisture"
        private val max_soil_temp = "max_soil_temp"
        private val city_name = "city_name"
        private val min_soil_temp = "min_soil_temp"

        /**
         * Crop columns; crp_name is also declared as a column of the product table, so products
         * can be matched to crops by name through filterProduct.
         */
        private val crp_id = "crp_id"
        private val crp_name = "crp_name"
        private val crp_img = "crp_img"

        /**
         * Product columns read and written by addProduct, viewProduct and filterProduct.
         */
        private val pesticideid = "pesticideid"
        private val pesticidedetailid = "pesticidedetailid"
        private val measurement = "measurement"
        private val unit = "unit"
        private val price = "price"
        private val avl_stock = "avl_stock"
        private val type = "type"
        private val companyname = "companyname"
        private val trade_name = "trade_name"
        private val product_name = "product_name"
        private val dosage = "dosage"
        private val manufacturer = "manufacturer"
        private val image = "image"
        private val discount = "discount"
        private val delivery_status = "delivery_status"
        private val agri_input_company = "agri_input_company"
        private val type_category = "type_category"


    }

    /**
     * Runs once when the database file does not exist yet and builds all four tables; every
     * statement is skipped if db is null.
     */
    override fun onCreate(db: SQLiteDatabase?) {
        // id is INTEGER PRIMARY KEY without AUTOINCREMENT, so the caller's userId becomes the row
        // id, and inserting an id that is already present fails the insert.
        db?.execSQL(
            "CREATE TABLE " + TABLE_CONTACTS + "("
                    + KEY_ID + " INTEGER PRIMARY KEY,"
                    + KEY_NAME + " TEXT,"
                    + KEY_LANGUAGE + " TEXT,"
                    + KEY_ACCESSTOKEN + " TEXT,"
                    + KEY_USERIMAGE + " TEXT,"
                    + stp_crop + " TEXT,"
                    + stp_service + " TEXT,"
                    + loc_id + " TEXT,"
                    + forecast_id + " TEXT,"
                    + loc_name + " TEXT,"
                    + plt_id + " TEXT,"
                    + plt_loctn_id + " TEXT,"
                    + plt_service_type + " TEXT,"
                    + plt_crop_id + " TEXT,"
                    + KEY_EMAIL + " TEXT" + ")"
        )

        // The AUTOINCREMENT id is assigned by SQLite; viewWeather copies it into
        // WeatherDataType.id and updateWeather uses that id to find the row again.
        db?.execSQL(
            "CREATE TABLE " + TABLE_WEATHER + "("
                    + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT ,"
                    + weekday + " TEXT,"
                    + day_sequence + " TEXT,"
                    + day_of_week + " TEXT,"
                    + date + " TEXT,"
                    + high_temp + " TEXT,"
                    + low_temp + " TEXT,"
                    + description + " TEXT,"
                    + wind_speed + " TEXT,"
                    + wind_dir + " TEXT,"
                    + max_humidity + " TEXT,"
                    + min_humidity + " TEXT,"
                    + humidity + " TEXT,"
                    + rainfall + " TEXT,"
                    + precip_prob + " TEXT,"
                    + icon + " TEXT,"
                    + max_soil_moisture + " TEXT,"
                    + max_soil_temp + " TEXT,"
                    + city_name + " TEXT,"
                    + min_soil_temp + " TEXT" + ")"
        )

        // crp_id is the integer primary key, so at most one row exists per crop id; addCrop
        // converts the string id to Int before inserting.
        db?.execSQL(
            "CREATE TABLE " + TABLE_CROP + "("
                    + crp_id + " INTEGER PRIMARY KEY,"
                    + crp_name + " TEXT,"
                    + crp_img + " TEXT" + ")"
        )
        // The product table has its own generated id, but none of the product readers copy it into
        // ProductList.
        db?.execSQL(
            "CREATE TABLE " + TABLE_PRODUCT + "("
                    + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT ,"
                    + pesticideid + " TEXT,"
                    + pesticidedetailid + " TEXT,"
                    + measurement + " TEXT,"
                    + unit + " TEXT,"
                    + price + " TEXT,"
                    + avl_stock + " TEXT,"
                    + type + " TEXT,"
                    + companyname + " TEXT,"
                    + trade_name + " TEXT,"
                    + product_name + " TEXT,"
                    + dosage + " TEXT,"
                    + manufacturer + " TEXT,"
                    + image + " TEXT,"
                    + discount + " TEXT,"
                    + delivery_status + " TEXT,"
                    + agri_input_company + " TEXT,"
                    + type_category + " TEXT,"
                    + crp_name + " TEXT" + ")"
        )
    }

    /**
     * Ignores oldVersion and newVersion: every upgrade drops all four tables and recreates them
     * empty through onCreate.
     */
    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        db!!.execSQL("DROP TABLE IF EXISTS $TABLE_CONTACTS")
        db.execSQL("DROP TABLE IF EXISTS $TABLE_WEATHER")
        db.execSQL("DROP TABLE IF EXISTS $TABLE_CROP")
        db.execSQL("DROP TABLE IF EXISTS $TABLE_PRODUCT")
        onCreate(db)
    }

    /**
     * Inserts one profile row and returns the new row id, which equals userId here, or -1 when
     * SQLiteDatabase.insert fails, for example on a duplicate id.
     */
    fun addEmployee(emp: EmpModelClass): Long {
        val db = this.writableDatabase
        val contentValues = ContentValues()
        // userId goes into the primary-key column, so it must be unique among stored profiles.
        contentValues.put(KEY_ID, emp.userId) // EmpModelClass Id
        contentValues.put(KEY_NAME, emp.userName) // EmpModelClass Name
        contentValues.put(KEY_LANGUAGE, emp.userlang)
        contentValues.put(KEY_ACCESSTOKEN, emp.accesstoken)
        contentValues.put(KEY_USERIMAGE, emp.userImage)
        contentValues.put(KEY_EMAIL, emp.userEmail)
        contentValues.put(stp_crop, emp.stp_crop)
        contentValues.put(stp_service, emp.stp_service)
        contentValues.put(loc_id, emp.loc_id)
        contentValues.put(forecast_id, emp.forecast_id)
        contentValues.put(loc_name, emp.loc_name)
        contentValues.put(plt_id, emp.plt_id)
        contentValues.put(plt_loctn_id, emp.plt_loctn_id)
        contentValues.put(plt_crop_id, emp.plt_crop_id)
        contentValues.put(plt_service_type, emp.plt_service_type)

        // Inserting Row
        val success = db.insert(TABLE_CONTACTS, null, contentValues)
        // Closes the handle right after the insert.
        db.close() // Closing database connection
        return success
    }

    /**
     * Appends one weather row per list element and stamps each with cityname; existing rows are
     * kept, so clearWeatherDB has to run first if the table should hold only the new forecast.
     */
    fun addWeather(emp: LinkedList<WeatherDataType>, cityname: String) {
        val db = this.writableDatabase
        try {
            // One ContentValues is reused for every element; each pass puts the same keys, so
            // every value from the previous element is overwritten before the next insert.
            val contentValues = ContentValues()
            // An empty list inserts nothing, but the finally block still closes the handle.
            for (i in emp.indices) {
                contentValues.put(day_sequence, emp.get(i).day_sequence)
                contentValues.put(day_of_week, emp.get(i).day_of_week)
                contentValues.put(weekday, emp.get(i).weekday)
                contentValues.put(date, emp.get(i).date)
                contentValues.put(high_temp, emp.get(i).high_temp)
                contentValues.put(low_temp, emp.get(i).low_temp)
                contentValues.put(description, emp.get(i).description)
                contentValues.put(wind_speed, emp.get(i).wind_speed)
                contentValues.put(wind_dir, emp.get(i).wind_dir)
                contentValues.put(max_humidity, emp.get(i).max_humidity)
                contentValues.put(min_humidity, emp.get(i).min_humidity)
                contentValues.put(humidity, emp.get(i).humidity)
                contentValues.put(rainfall, emp.get(i).rainfall)
                contentValues.put(precip_prob, emp.get(i).precip_prob)
                contentValues.put(icon, emp.get(i).icon)
                contentValues.put(max_soil_moisture, emp.get(i).max_soil_moisture)
                contentValues.put(max_soil_temp, emp.get(i).max_soil_temp)
                contentValues.put(min_soil_temp, emp.get(i).min_soil_temp)
                contentValues.put(city_name, cityname)

                // The insert result is ignored, so a failed row does not stop the loop; three
                // elements on an empty table give ids 1, 2 and 3.
                db.insert(TABLE_WEATHER, null, contentValues)
            }
        } finally {
            db.close()
        } // Closing database connection
    }

    /**
     * Inserts one crop row per element, keyed by the crop id parsed from its string form.
     */
    fun addCrop(emp: LinkedList<CropListDataType>) {
        val db = this.writableDatabase
        try {
            val contentValues = ContentValues()
            for (i in emp.indices) {
                // toInt() throws NumberFormatException for a non-numeric id such as "7a", which
                // ends the loop with later crops not inserted, while finally still closes the
                // handle.
                contentValues.put(crp_id, emp.get(i).crp_id.toInt())
                contentValues.put(crp_name, emp.get(i).crp_name)
                contentValues.put(crp_img, emp.get(i).crp_img)

                // A crp_id that is already stored makes this insert fail and return -1; the loop
                // goes on with the next crop.
                db.insert(TABLE_CROP, null, contentValues)
            }
        } finally {
            db.close()
        } // Closing database connection
    }

    /**
     * Appends one product row per element; the table is never cleared here, so repeated calls
     * store the same products again under new ids.
     */
    fun addProduct(emp: LinkedList<ProductList>) {
        val db = this.writableDatabase
        try {
            // Reused like in addWeather: every key is put on each pass, so no value leaks from one
            // product into the next.
            val contentValues = ContentValues()
            for (i in emp.indices) {
                contentValues.put(pesticideid, emp.get(i).pesticideid)
                contentValues.put(pesticidedetailid, emp.get(i).pesticidedetailid)
                contentValues.put(measurement, emp.get(i).measurement)
                contentValues.put(unit, emp.get(i).unit)
                contentValues.put(price, emp.get(i).price)
                contentValues.put(avl_stock, emp.get(i).avl_stock)
                contentValues.put(type, emp.get(i).type)
                contentValues.put(companyname, emp.get(i).companyname)
                contentValues.put(trade_name, emp.get(i).trade_name)
                contentValues.put(product_name, emp.get(i).product_name)
                contentValues.put(dosage, emp.get(i).dosage)
                contentValues.put(manufacturer, emp.get(i).manufacturer)
                contentValues.put(image, emp.get(i).image)
                contentValues.put(discount, emp.get(i).discount)
                contentValues.put(delivery_status, emp.get(i).delivery_status)
                contentValues.put(crp_name, emp.get(i).crp_name)
                contentValues.put(type_category, emp.get(i).type_category)
                contentValues.put(agri_input_company, emp.get(i).agri_input_company)

                db.insert(TABLE_PRODUCT, null, contentValues)
            }
        } finally {
            db.close()
        } // Closing database connection
    }

    /**
     * Maps every profile row to an EmpModelClass; returns an empty list when the query throws
     * SQLiteException or the table has no rows.
     */
    fun viewEmployee(): List<EmpModelClass> {
        val empList: MutableList<EmpModelClass> = ArrayList<EmpModelClass>()
        val selectQuery = "SELECT  * FROM $TABLE_CONTACTS"
        val db = this.readableDatabase
        var cursor: Cursor? = null
        try {
            // rawQuery either returns a cursor or throws, so after this try the cursor is non-null
            // and the !! below holds.
            cursor = db.rawQuery(selectQuery, null)
        } catch (e: SQLiteException) {
            return ArrayList()
        }

        if (cursor!!.moveToFirst()) {
            do {
                // Columns are found by name, so this reader does not depend on the column order in
                // onCreate.
                val id = cursor.getInt(cursor.getColumnIndex(KEY_ID))
                val name = cursor.getString(cursor.getColumnIndex(KEY_NAME))
                val language = cursor.getString(cursor.getColumnIndex(KEY_LANGUAGE))
                val accesstoken = cursor.getString(cursor.getColumnIndex(KEY_ACCESSTOKEN))
                val emailid = cursor.getString(cursor.getColumnIndex(KEY_EMAIL))
                val userimage = cursor.getString(cursor.getColumnIndex(KEY_USERIMAGE))

                val emp = EmpModelClass()
                emp.userId = id
                emp.userName = name
                emp.userlang = language
                emp.userEmail = emailid
                emp.accesstoken = accesstoken
                emp.userImage = userimage

                emp.stp_crop = cursor.getString(cursor.getColumnIndex(stp_crop))
                emp.stp_service = cursor.getString(cursor.getColumnIndex(stp_service))
                emp.loc_id = cursor.getString(cursor.getColumnIndex(loc_id))
                emp.forecast_id = cursor.getString(cursor.getColumnIndex(forecast_id))
                emp.loc_name = cursor.getString(cursor.getColumnIndex(loc_name))
                emp.plt_id = cursor.getString(cursor.getColumnIndex(plt_id))
                emp.plt_loctn_id = cursor.getString(cursor.getColumnIndex(plt_loctn_id))
                emp.plt_service_type = cursor.getString(cursor.getColumnIndex(plt_service_type))
                emp.plt_crop_id = cursor.getString(cursor.getColumnIndex(plt_crop_id))

                empList.add(emp)
            } while (cursor.moveToNext())
        }
        // Only the cursor is closed; the database handle stays open for later calls.
        cursor.close()
        return empList
    }

    /**
     * Reads every weather row in table order into a new WeatherDataType and returns the list, or
     * an empty list on SQLiteException.
     */
    fun viewWeather(): LinkedList<WeatherDataType> {
        val empList: LinkedList<WeatherDataType> = LinkedList<WeatherDataType>()
        val selectQuery = "SELECT  * FROM $TABLE_WEATHER"
        val db = this.readableDatabase
        var cursor: Cursor? = null
        try {
            cursor = db.rawQuery(selectQuery, null)
        } catch (e: SQLiteException) {
            return LinkedList<WeatherDataType>()
        }
        try {
            if (cursor!!.moveToFirst()) {
                do {
                    val emp = WeatherDataType()
                    // Keeps the generated row id so a later updateWeather call can address the
                    // same row.
                    emp.id = cursor.getInt(cursor.getColumnIndex(KEY_ID))

                    emp.day_sequence = cursor.getString(cursor.getColumnIndex(day_sequence))
                    // Each text field is copied only when it is neither null nor empty; for a
                    // stored "" the field keeps whatever value WeatherDataType gave it at
                    // construction.
                    if (cursor.getString(cursor.getColumnIndex(weekday)) != null && cursor.getString(
                            cursor
                                .getColumnIndex(weekday)
                        ).length > 0
                    ) {
                        emp.weekday = cursor.getString(cursor.getColumnIndex(weekday))
                    }
                    if (cursor.getString(cursor.getColumnIndex(date)) != null && cursor.getString(
                            cursor
                                .getColumnIndex(date)
                        ).length > 0
                    ) {
                        emp.date = cursor.getString(cursor.getColumnIndex(date))
                    }
                    if (cursor.getString(cursor.getColumnIndex(high_temp)) != null && cursor.getString(
                            cursor
                                .getColumnIndex(high_temp)
                        ).length > 0
                    ) {
                        emp.high_temp = cursor.getString(cursor.getColumnIndex(high_temp))
                    }
                    if (cursor.getString(cursor.getColumnIndex(low_temp)) != null && cursor.getString(
                            cursor
                                .getColumnIndex(low_temp)
                        ).length > 0
                    ) {
                        emp.low_temp = cursor.getString(cursor.getColumnIndex(low_temp))
                    }
                    if (cursor.getString(cursor.getColumnIndex(description)) != null && cursor.getString(
                            cursor
                                .getColumnIndex(description)
                        ).length > 0
                    ) {
                        emp.description = cursor.getString(cursor.getColumnIndex(description))
                    }

                    if (cursor.getString(cursor.getColumnIndex(wind_speed)) != null && cursor.getString(
                            cursor
                                .getColumnIndex(wind_speed)
                        ).length > 0
                    ) {
                        emp.wind_speed = cursor.getString(cursor.getColumnIndex(wind_speed))
                    }
                    if (cursor.getString(cursor.getColumnIndex(wind_dir)) != null && cursor.getString(cursor
                            .getColumnIndex(wind_dir)).length > 0
                    ) {
                        emp.wind_dir = cursor.getString(cursor.getColumnIndex(wind_dir))
                    }
                    if (cursor.getString(cursor.getColumnIndex(max_humidity)) != null && cursor.getString(
                            cursor
                                .getColumnIndex(max_humidity)
                        ).length > 0
                    ) {
                        emp.max_humidity = cursor.getString(cursor.getColumnIndex(max_humidity))
                    }
                    if (cursor.getString(cursor.getColumnIndex(min_humidity)) != null && cursor.getString(
                            cursor
                                .getColumnIndex(min_humidity)
                        ).length > 0
                    ) {
                        emp.min_humidity = cursor.getString(cursor.getColumnIndex(min_humidity))
                    }
                    if (cursor.getString(cursor.getColumnIndex(humidity)) != null && cursor.getString(cursor
                            .getColumnIndex(humidity)).length > 0
                    ) {
                        emp.humidity = cursor.getString(cursor.getColumnIndex(humidity))
                    }
                    if (cursor.getString(cursor.getColumnIndex(rainfall)) != null && cursor.getString(cursor
                            .getColumnIndex(rainfall)).length > 0
                    ) {
                        emp.rainfall = cursor.getString(cursor.getColumnIndex(rainfall))
                    }
                    if (cursor.getString(cursor.getColumnIndex(precip_prob)) != null && cursor.getString(
                            cursor
                                .getColumnIndex(precip_prob)
                        ).length > 0
                    ) {
                        emp.precip_prob = cursor.getString(cursor.getColumnIndex(precip_prob))
                    }
                    if (cursor.getString(cursor.getColumnIndex(icon)) != null && cursor.getString(cursor
                            .getColumnIndex(icon)).length > 0
                    ) {
                        emp.icon = cursor.getString(cursor.getColumnIndex(icon))
                    }

                    if (cursor.getString(cursor.getColumnIndex(max_soil_moisture)) != null && cursor.getString(
                            cursor
                                .getColumnIndex(max_soil_moisture)
                        ).length > 0
                    ) {
                        emp.max_soil_moisture =
                            cursor.getString(cursor.getColumnIndex(max_soil_moisture))
                    }
                    if (cursor.getString(cursor.getColumnIndex(max_soil_temp)) != null && cursor.getString(
                            cursor
                                .getColumnIndex(max_soil_temp)
                        ).length > 0
                    ) {
                        emp.max_soil_temp = cursor.getString(cursor.getColumnIndex(max_soil_temp))
                    }
                    if (cursor.getString(cursor.getColumnIndex(min_soil_temp)) != null && cursor.getString(
                            cursor
                                .getColumnIndex(min_soil_temp)
                        ).length > 0
                    ) {
                        emp.min_soil_temp = cursor.getString(cursor.getColumnIndex(min_soil_temp))
                    }
                    if (cursor.getString(cursor.getColumnIndex(city_name)) != null && cursor.getString(cursor
                            .getColumnIndex(city_name)).length > 0
                    ) {
                        emp.city_name = cursor.getString(cursor.getColumnIndex(city_name))
                    }
                    empList.add(emp)

                } while (cursor.moveToNext())
            }
        } catch (e: SQLiteException) {
            cursor?.close()
            return LinkedList<WeatherDataType>()
        }

        cursor?.close()
        return empList
    }

    /**
     * Reads every crop row into CropListDataType; the integer crp_id is turned back into a String,
     * so stored 7 becomes "7".
     */
    fun viewCrop(): LinkedList<CropListDataType> {
        val empList: LinkedList<CropListDataType> = LinkedList<CropListDataType>()
        val selectQuery = "SELECT  * FROM $TABLE_CROP"
        val db = this.readableDatabase
        var cursor: Cursor? = null
        try {
            cursor = db.rawQuery(selectQuery, null)
        } catch (e: SQLiteException) {
            return LinkedList<CropListDataType>()
        }

        // No rows means moveToFirst is false and an empty list is returned.
        if (cursor!!.moveToFirst()) {
            do {
                val emp = CropListDataType()
                emp.crp_id = cursor.getInt(cursor.getColumnIndex(crp_id)).toString()
                emp.crp_name = cursor.getString(cursor.getColumnIndex(crp_name))
                emp.crp_img = cursor.getString(cursor.getColumnIndex(crp_img))

                empList.add(emp)

            } while (cursor.moveToNext())
        }
        cursor.close()
        return empList
    }

    /**
     * Returns every product row, in the order SQLite yields them, since the query has no ORDER BY.
     */
    fun viewProduct(): LinkedList<ProductList> {
        val empList: LinkedList<ProductList> = LinkedList<ProductList>()
        val selectQuery = "SELECT  * FROM $TABLE_PRODUCT"
        val db = this.readableDatabase
        var cursor: Cursor? = null
        try {
            cursor = db.rawQuery(selectQuery, null)
        } catch (e: SQLiteException) {
            return LinkedList<ProductList>()
        }

        if (cursor!!.moveToFirst()) {
            do {
                val emp = ProductList()
                emp.pesticideid = cursor.getString(cursor.getColumnIndex(pesticideid))
                emp.pesticidedetailid = cursor.getString(cursor.getColumnIndex(pesticidedetailid))
                emp.measurement = cursor.getString(cursor.getColumnIndex(measurement))
                emp.unit = cursor.getString(cursor.getColumnIndex(unit))
                emp.price = cursor.getString(cursor.getColumnIndex(price))
                emp.avl_stock = cursor.getString(cursor.getColumnIndex(avl_stock))
                emp.type = cursor.getString(cursor.getColumnIndex(type))
                emp.companyname = cursor.getString(cursor.getColumnIndex(companyname))
                emp.trade_name = cursor.getString(cursor.getColumnIndex(trade_name))
                emp.product_name = cursor.getString(cursor.getColumnIndex(product_name))
                emp.dosage = cursor.getString(cursor.getColumnIndex(dosage))
                emp.manufacturer = cursor.getString(cursor.getColumnIndex(manufacturer))
                emp.image = cursor.getString(cursor.getColumnIndex(image))
                emp.discount = cursor.getString(cursor.getColumnIndex(discount))
                emp.delivery_status = cursor.getString(cursor.getColumnIndex(delivery_status))
                emp.crp_name = cursor.getString(cursor.getColumnIndex(crp_name))
                emp.type_category = cursor.getString(cursor.getColumnIndex(type_category))
                emp.agri_input_company = cursor.getString(cursor.getColumnIndex(agri_input_company))

                empList.add(emp)

            } while (cursor.moveToNext())
        }
        cursor.close()
        return empList
    }

    /**
     * Returns the crop name for one crop id, or "" when no row matches.
     */
    fun viewSingleCrop(id: String): String {
        // Select All Query
        val selectQuery = "SELECT  * FROM $TABLE_CROP WHERE crp_id = ?"
        val db = this.readableDatabase
        val cursor = db.rawQuery(selectQuery, arrayOf(id))

        var cropName = ""

        if (cursor.moveToFirst()) {
            do {
                // Column index 1 is crp_name only because of the column order in onCreate: crp_id,
                // crp_name, crp_img.
                cropName = cursor.getString(1)
            } while (cursor.moveToNext())
        }
        cursor.close()
        return cropName
    }

    /**
     * Builds a CropListDataType for one id; when no row matches, the id is still set and name and
     * image are "".
     */
    fun viewSingleCropdata(id: String): CropListDataType {
        // Select All Query
        val emp = CropListDataType()
        val selectQuery = "SELECT  * FROM $TABLE_CROP WHERE crp_id = ?"
        val db = this.readableDatabase
        val cursor = db.rawQuery(selectQuery, arrayOf(id))

        var crp_name = ""
        var crp_img = ""

        if (cursor.moveToFirst()) {
            do {
                // Positions 1 and 2 follow the crop table's column order, so reordering that
                // CREATE TABLE changes what these read.
                crp_name = cursor.getString(1)
                crp_img = cursor.getString(2)
            } while (cursor.moveToNext())
        }
        cursor.close()
        emp.crp_id = id
        emp.crp_name = crp_name
        emp.crp_img = crp_img
        // Logs the resulting object as JSON under the tag "getaccessRoken".
        Log.d("getaccessRoken", "==1====" + Gson().toJson(emp))
        return emp
    }

    /**
     * Returns the accesstoken of the profile row with this id, or "" when no such row exists.
     */
    fun getaccessRoken(id: String): String {
        // Select All Query
        val selectQuery = "SELECT  * FROM $TABLE_CONTACTS WHERE id = ?"
        val db = this.readableDatabase
        val cursor = db.rawQuery(selectQuery, arrayOf(id))

        var accesstoken = ""

        if (cursor.moveToFirst()) {
            do {
                // Index 3 is accesstoken because the profile table's columns start id, name,
                // language, accesstoken, userimage.
                accesstoken = cursor.getString(3)
                // These log lines print the name, language and userimage columns of the matched
                // row.
                Log.d("getaccessRoken", "==1====" + cursor.getString(1))
                Log.d("getaccessRoken", "===3===" + cursor.getString(2))
                Log.d("getaccessRoken", "==4====" + cursor.getString(4))
            } while (cursor.moveToNext())
        }
        cursor.close()
        return accesstoken
    }

    /**
     * Writes the image, setup, location and plt_ fields of one profile and returns how many rows
     * changed, 0 when userId is not stored; name, language, accesstoken and email keep their
     * stored values.
     */
    fun updateEmployee(emp: EmpModelClass): Int {
        val db = this.writableDatabase
        val contentValues = ContentValues()
        // KEY_ID is written with the same value the WHERE clause matches, so the row's id does not
        // change.
        contentValues.put(KEY_ID, emp.userId)
        contentValues.put(KEY_USERIMAGE, emp.userImage)
        contentValues.put(stp_crop, emp.stp_crop)
        contentValues.put(stp_service, emp.stp_service)
        contentValues.put(loc_id, emp.loc_id)
        contentValues.put(forecast_id, emp.forecast_id)
        contentValues.put(loc_name, emp.loc_name)
        contentValues.put(plt_id, emp.plt_id)
        contentValues.put(plt_loctn_id, emp.plt_loctn_id)
        contentValues.put(plt_service_type, emp.plt_service_type)
        contentValues.put(plt_crop_id, emp.plt_crop_id)

        // Updating Row
        val success =
            db.update(TABLE_CONTACTS, contentValues, "$KEY_ID=" + emp.userId, null)
        db.close()
        return success
    }

    /**
     * Rewrites weather rows in place, each element choosing its row through the id viewWeather
     * read; an element whose id is not stored changes no row.
     */
    fun updateWeather(emp: LinkedList<WeatherDataType>, cityName: String) {
        val db = this.writableDatabase
        // Updating Row
        try {
            val contentValues = ContentValues()
            for (i in emp.indices) {
                contentValues.put(day_sequence, emp.get(i).day_sequence)
                contentValues.put(day_of_week, emp.get(i).day_of_week)
                contentValues.put(weekday, emp.get(i).weekday)
                contentValues.put(date, emp.get(i).date)
                contentValues.put(high_temp, emp.get(i).high_temp)
                contentValues.put(low_temp, emp.get(i).low_temp)
                contentValues.put(description, emp.get(i).description)
                contentValues.put(wind_speed, emp.get(i).wind_speed)
                contentValues.put(wind_dir, emp.get(i).wind_dir)
                contentValues.put(max_humidity, emp.get(i).max_humidity)
                contentValues.put(min_humidity, emp.get(i).min_humidity)
                contentValues.put(humidity, emp.get(i).humidity)
                contentValues.put(rainfall, emp.get(i).rainfall)
                contentValues.put(precip_prob, emp.get(i).precip_prob)
                contentValues.put(icon, emp.get(i).icon)
                contentValues.put(max_soil_moisture, emp.get(i).max_soil_moisture)
                contentValues.put(max_soil_temp, emp.get(i).max_soil_temp)
                contentValues.put(min_soil_temp, emp.get(i).min_soil_temp)
                // Every updated row is also given cityName, replacing the city stored before.
                contentValues.put(city_name, cityName)

                // The number of rows changed is not checked, so updating a list of ids that are no
                // longer stored returns normally and changes nothing.
                db.update(TABLE_WEATHER, contentValues, "$KEY_ID=" + emp.get(i).id, null)
            }
        } finally {
            db.close()
        }

    }

    /**
     * Sets the language of one profile and returns the count of rows changed, 0 when the id is not
     * stored.
     */
    fun updateLanguage(id: String, lang: String): Int {
        val db = this.writableDatabase
        val values = ContentValues()
        // KEY_ID is set to the same id the row is matched on, so it stays as it was.
        values.put(KEY_ID, id)
        values.put(KEY_LANGUAGE, lang)

        val success = db.update(
            TABLE_CONTACTS,
            values,
            "$KEY_ID=?",
            arrayOf(id)
        )
        db.close()
        return success
    }

    /**
     * Sets forecast_id for one profile and returns the number of rows changed.
     */
    fun updateLocationId(id: String, forecastId: String): Int {
        val db = this.writableDatabase
        val values = ContentValues()
        values.put(KEY_ID, id)
        values.put(forecast_id, forecastId)

        val success = db.update(
            TABLE_CONTACTS,
            values,
            "$KEY_ID=?",
            arrayOf(id)
        )
        db.close()
        return success
    }

    /**
     * Writes dbval into the profile column named by dbkey for one id; dbkey goes straight into
     * ContentValues, so it must be one of the profile table's column names or SQLite rejects the
     * statement.
     */
    fun updateuser(dbkey: String, dbval: String, id: String): Int {
        val db = this.writableDatabase
        val values = ContentValues()
        values.put(dbkey, dbval)

        val success = db.update(
            TABLE_CONTACTS,
            values,
            "$KEY_ID=?",
            arrayOf(id)
        )
        db.close()
        return success
    }

    /**
     * Stores a new access token for one profile, which getaccessRoken then returns; the result is
     * the count of rows changed.
     */
    fun updateToken(id: String, token: String): Int {
        val db = this.writableDatabase
        val values = ContentValues()
        values.put(KEY_ID, id)
        values.put(KEY_ACCESSTOKEN, token)
        val success = db.update(
            TABLE_CONTACTS,
            values,
            "$KEY_ID=?",
            arrayOf(id)
        )
        db.close()
        return success
    }

    /**
     * Deletes the profile row whose id equals emp.userId and returns the number removed, 0 or 1
     * because id is the primary key.
     */
    fun deleteEmployee(emp: EmpModelClass): Int {
        val db = this.writableDatabase
        // Deleting Row
        val success = db.delete(TABLE_CONTACTS, "$KEY_ID=" + emp.userId, null)
        db.close() // Closing database connection
        return success
    }

    /**
     * DatabaseUtils.queryNumEntries runs a COUNT(*) on the table; the handle is left open.
     */
    fun isEmpty(tableName: String?): Boolean {
        val db = this.readableDatabase
        // tableName must name an existing table. Returns true only when it holds no rows.
        val count = DatabaseUtils.queryNumEntries(db, tableName)
        return count == 0L
    }

    /**
     * Returns the products whose column bdField equals dbValue; a bdField outside the product
     * columns gives an empty list without any query.
     */
    fun filterProduct(bdField: String, dbValue: String): LinkedList<ProductList> {
        val empList: LinkedList<ProductList> = LinkedList<ProductList>()
        // A column name cannot be passed as a bound argument, so only names listed here ever reach
        // the SQL text.
        val productColumns = setOf(
            KEY_ID, pesticideid, pesticidedetailid, measurement, unit, price, avl_stock,
            type, companyname, trade_name, product_name, dosage, manufacturer, image,
            discount, delivery_status, agri_input_company, type_category, crp_name
        )
        if (bdField !in productColumns) {
            return empList
        }
        // With bdField "crp_name" and dbValue "Wheat", this becomes "SELECT  * FROM TABLE_PRODUCT
        // WHERE crp_name = ?" with "Wheat" bound to the placeholder.
        val selectQuery = "SELECT  * FROM $TABLE_PRODUCT WHERE " + bdField + " = ?"
        val db = this.readableDatabase
        var cursor: Cursor? = null
        try {
            cursor = db.rawQuery(selectQuery, arrayOf(dbValue))
        } catch (e: SQLiteException) {
            return LinkedList<ProductList>()
        }
        // Each matched row is mapped the same way as in viewProduct, by column name.
        if (cursor!!.moveToFirst()) {
            do {
                val emp = ProductList()
                emp.pesticideid = cursor.getString(cursor.getColumnIndex(pesticideid))
                emp.pesticidedetailid = cursor.getString(cursor.getColumnIndex(pesticidedetailid))
                emp.measurement = cursor.getString(cursor.getColumnIndex(measurement))
                emp.unit = cursor.getString(cursor.getColumnIndex(unit))
                emp.price = cursor.getString(cursor.getColumnIndex(price))
                emp.avl_stock = cursor.getString(cursor.getColumnIndex(avl_stock))
                emp.type = cursor.getString(cursor.getColumnIndex(type))
                emp.companyname = cursor.getString(cursor.getColumnIndex(companyname))
                emp.trade_name = cursor.getString(cursor.getColumnIndex(trade_name))
                emp.product_name = cursor.getString(cursor.getColumnIndex(product_name))
                emp.dosage = cursor.getString(cursor.getColumnIndex(dosage))
                emp.manufacturer = cursor.getString(cursor.getColumnIndex(manufacturer))
                emp.image = cursor.getString(cursor.getColumnIndex(image))
                emp.discount = cursor.getString(cursor.getColumnIndex(discount))
                emp.delivery_status = cursor.getString(cursor.getColumnIndex(delivery_status))
                emp.crp_name = cursor.getString(cursor.getColumnIndex(crp_name))
                emp.type_category = cursor.getString(cursor.getColumnIndex(type_category))
                emp.agri_input_company = cursor.getString(cursor.getColumnIndex(agri_input_company))

                empList.add(emp)

            } while (cursor.moveToNext())
        }
        cursor.close()
        return empList
    }

    /**
     * Removes every profile row but keeps the table, so addEmployee can insert again afterwards.
     */
    fun clearDB() {
        val db = this.readableDatabase
        db.delete(TABLE_CONTACTS, null, null)
        db.close()
    }

    /**
     * Empties the weather table, the step that keeps addWeather from piling up duplicate
     * forecasts.
     */
    fun clearWeatherDB() {
        val db = this.readableDatabase
        db.delete(TABLE_WEATHER, null, null)
        db.close()
    }

    /**
     * Empties the crop table; a following addCrop can then reuse the same crp_id values without
     * primary-key failures.
     */
    fun clearCropDB() {
        val db = this.readableDatabase
        db.delete(TABLE_CROP, null, null)
        db.close()
    }
}
