/*
 * Holds one community feed entry (post, author, counters and reply fields) as mutable properties
 * that callers set one at a time, and lets it pass through a Parcel. Writing puts only the int 1
 * into the Parcel, and the creator reads that int back and returns a new instance. An unparcelled
 * copy therefore has every property at its declared default, for example id 0 and title "".
 */
package com.app.farmneed.datatypes

import android.os.Parcel
import android.os.Parcelable

class CommunityDataType : Parcelable {
    var id: Int = 0
    var description: String = ""
    var image: String = ""
    var is_image: String = ""
    var like_count: Int = 0
    var user_type: String = ""
    var user_name: String = ""
    var user_id: String = ""
    var updated_at: String = ""
    var user_status: String = ""
    var title: String = ""
    var link: String = ""
    var message: String = ""
    var comment_count: Int = 0
    var view_count: Int = 0
    var image_logo: String = ""
    var is_user_like: Int = 0
    var user_image: String = ""
    var user_status_image: String = ""
    var rep_user_status_image: String = ""
    var author_name: String = ""
    var crop: String = ""
    var language: String = ""
    var audio_file: String = ""
    var dated: String = ""
    var comment_id: String = ""
    var post_id: String = ""
    var rep_uid: String = ""
    var rep_utype: String = ""
    var rep_images: String = ""
    var rep_time: String = ""
    var img_status: String = ""
    var rep_comment: String = ""
    var rep_user_image: String = ""
    var rep_name: String = ""
    var rep_user_status: String = ""
    /**
     * Starts as false, and like every other property here it is not carried across parcelling.
     */
    var isSelect: Boolean = false
    // Parcelable 实现：只写入一个标记，字段不参与序列化
    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        // The creator's single readInt consumes exactly this one int, which keeps the Parcel
        // position aligned for anything read after this object.
        out.writeInt(1)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CommunityDataType> = object : Parcelable.Creator<CommunityDataType> {
            override fun createFromParcel(parcel: Parcel): CommunityDataType {
                parcel.readInt() // 读取 writeToParcel 写入的标记
                return CommunityDataType()
            }

            override fun newArray(size: Int): Array<CommunityDataType?> = arrayOfNulls(size)
        }
    }

    }
