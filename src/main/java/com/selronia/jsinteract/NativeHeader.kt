/*
 * Holds fifteen string fields describing the app, device and user; each field defaults to empty
 * and can be changed after construction. It is Parcelable: writeToParcel writes the fields in
 * declaration order, and NativeHeaderCreator reads them back in that same order through the
 * constructor, so both lists must change together. CREATOR is the static entry point Android uses
 * to rebuild instances from a parcel.
 */
package com.selronia.jsinteract

import android.os.Parcel
import android.os.Parcelable

class NativeHeader(
        userAgent: String = "",
        channel: String = "",
        city: String = "",
        deviceNo: String = "",
        os: String = "",
        packageName: String = "",
        terminalId: String = "",
        token: String = "",
        version: String = "",
        productHidden: String = "",
        idfa: String = "",
        imei: String = "",
        innerVersion: String = "",
        projectMark: String = "",
        userId: String = ""
) : Parcelable {

    var userAgent: String = userAgent

    var channel: String = channel

    var city: String = city

    var deviceNo: String = deviceNo

    var os: String = os

    var packageName: String = packageName

    var terminalId: String = terminalId

    var token: String = token

    var version: String = version

    var productHidden: String = productHidden

    var idfa: String = idfa

    var imei: String = imei

    var innerVersion: String = innerVersion

    var projectMark: String = projectMark

    var userId: String = userId


    /**
     * This field order is the wire format, and createFromParcel reads by position, so reordering
     * one side alone would silently swap values between fields.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(userAgent)
        dest.writeString(channel)
        dest.writeString(city)
        dest.writeString(deviceNo)
        dest.writeString(os)
        dest.writeString(packageName)
        dest.writeString(terminalId)
        dest.writeString(token)
        dest.writeString(version)
        dest.writeString(productHidden)
        dest.writeString(idfa)
        dest.writeString(imei)
        dest.writeString(innerVersion)
        dest.writeString(projectMark)
        dest.writeString(userId)
    }

    /**
     * Only strings are written and no file descriptors, so no content flags are reported.
     */
    override fun describeContents(): Int {
        return 0
    }

    class NativeHeaderCreator : Parcelable.Creator<NativeHeader> {
        override fun createFromParcel(source: Parcel): NativeHeader {
            // The arguments follow constructor order, which matches the write order; any null
            // string read back becomes empty.
            return NativeHeader(
                    source.readString().orEmpty(),
                    source.readString().orEmpty(),
                    source.readString().orEmpty(),
                    source.readString().orEmpty(),
                    source.readString().orEmpty(),
                    source.readString().orEmpty(),
                    source.readString().orEmpty(),
                    source.readString().orEmpty(),
                    source.readString().orEmpty(),
                    source.readString().orEmpty(),
                    source.readString().orEmpty(),
                    source.readString().orEmpty(),
                    source.readString().orEmpty(),
                    source.readString().orEmpty(),
                    source.readString().orEmpty()
            )
        }

        override fun newArray(size: Int): Array<NativeHeader?> {
            return arrayOfNulls(size)
        }
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<NativeHeader> = NativeHeaderCreator()
    }
}
